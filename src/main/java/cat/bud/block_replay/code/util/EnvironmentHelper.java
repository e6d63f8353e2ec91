/*
 * Converts dimension keys to the byte codes 0 to 3 and back, and gives each code a name.
 */
package cat.bud.block_replay.code.util;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public final class EnvironmentHelper
{
	private EnvironmentHelper() {}
	
	public static byte worldToEnv(final @NotNull ResourceKey<Level> world)
	{
		// Keys are compared by identity, and any dimension other than these three becomes 3.
		if(world == Level.OVERWORLD) return 0;
		if(world == Level.NETHER) return 1;
		if(world == Level.END) return 2;
		return 3;
	}
	
	public static @NotNull ResourceKey<Level> envToWorld(final byte env)
	{
		return switch(env)
		{
			case 0 -> Level.OVERWORLD;
			case 1 -> Level.NETHER;
			case 2 -> Level.END;
			// A custom dimension therefore does not round-trip: worldToEnv gives 3, and
			// envToWorld(3) returns the overworld.
			default -> Level.OVERWORLD; // Custom environments fall back to the overworld
		};
	}
	
	public static @NotNull String envName(final byte env)
	{
		return switch(env)
		{
			case 0 -> "normal";
			case 1 -> "nether";
			case 2 -> "the_end";
			default -> "custom";
		};
	}
}
