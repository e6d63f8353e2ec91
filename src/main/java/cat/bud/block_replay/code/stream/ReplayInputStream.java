/*
 * Reads replay records from a buffered binary file, and carries a block-state table loaded from a
 * separate JSON file and a time value as public fields for whatever code receives the stream.
 */
package cat.bud.block_replay.code.stream;

import cat.bud.block_replay.code.replay.Replay;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

public final class ReplayInputStream extends DataInputStream
{
	public final long time;
	
	public final @NotNull SerializeTable table;
	
	private ReplayInputStream(final @NotNull InputStream input, final long time, final @NotNull SerializeTable table)
	{
		super(input);
		
		this.time = time;
		this.table = table;
	}
	
	public @NotNull Replay readReplay() throws IOException
	{
		try
		{
			return SerializeReplay.deserializeObject(this);
		}
		catch(Throwable th)
		{
			// A failed read can leave the position inside a record, so each step peeks with
			// legalHead, which resets afterwards, and skips one byte when no head is found. The
			// first legal head is decoded with no further recovery, and if none is found the
			// original error is rethrown.
			while(available() > 0)
				if(SerializeReplay.legalHead(this))
					return SerializeReplay.deserializeObject(this);
				else read(); // Skip byte
			throw th;
		}
	}
	
	public static @NotNull ReplayInputStream replayInputStream(final @NotNull File bin, final @NotNull File serialize, final long time) throws IOException
	{
		// The table is loaded first, so a missing or bad table leaves no bin stream open.
		final SerializeTable table = SerializeTable.loadSerialize(serialize);
		// The BufferedInputStream provides the mark and reset support that legalHead relies on.
		return new ReplayInputStream(new BufferedInputStream(new FileInputStream(bin)), time, table);
	}
}
