/*
 * Reports whether a given seed exactly equals the level's world seed.
 */
package cat.bud.block_replay.code.util;

import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.NotNull;

public final class SeedValidator
{
	private SeedValidator() {}
	
	public static boolean validate(final @NotNull ServerLevel level, final long seed)
	{
		return level.getSeed() == seed;
	}
}
