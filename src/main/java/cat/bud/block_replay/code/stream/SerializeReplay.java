/*
 * Gives each replay class a one-byte id in registration order and keeps a parallel list of
 * constructors. A record is decoded by reading its id byte and calling the constructor at that
 * index. legalHead checks, without consuming input, whether the bytes ahead look like the start of
 * a record.
 */
package cat.bud.block_replay.code.stream;

import cat.bud.block_replay.code.replay.Replay;
import cat.bud.block_replay.code.replay.ReplayBlockBreak;
import cat.bud.block_replay.code.replay.ReplayBlockPlace;
import cat.bud.block_replay.code.replay.ReplayBlockUpdate;
import cat.bud.block_replay.code.replay.ReplayChunkRegen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class SerializeReplay
{
	private static final @NotNull Map<Class<? extends Replay>, Byte> IDS = new HashMap<>();
	private static final @NotNull List<Deserialize> DESERIALIZES = new ArrayList<>();
	
	private static void register(final @NotNull Class<? extends Replay> cla, final @NotNull Deserialize deserialize)
	{
		if(IDS.containsKey(cla))
			throw new RuntimeException("IDS.containsKey(cla): " + cla);
		// The id is the map size before insertion, so it always equals the index this deserializer
		// gets in the list.
		IDS.put(cla, (byte)IDS.size());
		DESERIALIZES.add(deserialize);
	}
	
	public static byte getId(final @NotNull Class<? extends Replay> cla)
	{
		final Byte id = IDS.get(cla);
		if(id == null) throw new RuntimeException("Unknown class: " + cla);
		return id;
	}
	
	public static @NotNull Replay deserializeObject(final @NotNull ReplayInputStream in) throws IOException
	{ return DESERIALIZES.get(in.readByte()).deserialize(in); }
	
	private static final int HEAD_SIZE = 10;
	public static boolean legalHead(final @NotNull ReplayInputStream in) throws IOException
	{
		// A head is one id byte, an eight-byte time and one environment byte, ten bytes in total,
		// which also serves as the mark limit.
		if(in.available() < HEAD_SIZE) return false;
		in.mark(HEAD_SIZE);
		try
		{
			// Id 0 is the plain Replay and is never accepted as a head, nor is an id past the last
			// registered one. The time must not be below the fixed minimum.
			final byte id = in.readByte();
			if(id <= 0 || id >= DESERIALIZES.size() || in.readLong() < 1704038400000L) return false;
			final byte envOrdinal = in.readByte();
			// The range 0 to 3 matches the values EnvironmentHelper.worldToEnv returns.
			return envOrdinal >= 0 && envOrdinal <= 3;
		}
		catch(Throwable th)
		{
			return false;
		}
		finally
		{
			in.reset();
		}
	}
	
	private interface Deserialize
	{
		@NotNull Replay deserialize(final @NotNull ReplayInputStream in) throws IOException;
	}
	
	static
	{
		// Registration order fixes the ids: Replay gets 0 and ReplayBlockBreak 1, up to
		// ReplayChunkRegen at 4. Moving a line shifts every id after it.
		register(Replay.class, in -> { throw new RuntimeException("Not buildable"); });
		register(ReplayBlockBreak.class, ReplayBlockBreak::new);
		register(ReplayBlockPlace.class, ReplayBlockPlace::new);
		register(ReplayBlockUpdate.class, ReplayBlockUpdate::new);
		register(ReplayChunkRegen.class, ReplayChunkRegen::new);
	}
}
