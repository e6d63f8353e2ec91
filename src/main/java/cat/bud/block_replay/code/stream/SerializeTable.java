/*
 * Holds the block states named in a JSON file whose keys are SNBT strings and whose values are
 * numbers, and turns a numeric id back into a BlockState. States are appended in key order, and
 * lookups count positions in that order starting from 1.
 */
package cat.bud.block_replay.code.stream;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SerializeTable
{
	public SerializeTable()
	{
		this.ids = new LinkedHashMap<>();
		this.values = new ArrayList<>();
	}
	
	private SerializeTable(final @NotNull JsonObject json)
	{
		this();
		for(final String data : json.keySet())
		{
			final int id = json.get(data).getAsInt();
			final BlockState value = parseBlockState(data);
			// ids keeps the number read from the JSON, but getValue looks states up by their
			// position in values.
			ids.put(value, id);
			values.add(value);
		}
	}
	
	private static @NotNull BlockState parseBlockState(final @NotNull String snbt)
	{
		try
		{
			final CompoundTag nbt = TagParser.parseCompoundFully(snbt);
			return NbtUtils.readBlockState(BuiltInRegistries.BLOCK, nbt);
		}
		catch(Exception e)
		{
			// Any parse or registry error is rethrown unchecked with the SNBT text, so one bad key
			// stops the whole table from loading.
			throw new RuntimeException("Failed to parse block state: " + snbt, e);
		}
	}
	
	private final @NotNull Map<BlockState, Integer> ids;
	private final @NotNull List<BlockState> values;
	
	public @Nullable BlockState getValue(final int id)
	{
		synchronized(values)
		{
			// Ids start at 1. With three states loaded, ids 1 to 3 return them, while 0, negative
			// ids or 4 return null.
			return id <= 0 || id > values.size() ? null : values.get(id - 1);
		}
	}
	
	public @NotNull BlockState parseValue(final int id)
	{
		// Unlike getValue, an unknown id throws a NullPointerException whose message includes the
		// id.
		return Objects.requireNonNull(getValue(id), "Unknown block state ID: " + id);
	}
	
	public static @NotNull SerializeTable loadSerialize(final @NotNull File jsonFile) throws IOException
	{
		final byte[] data;
		try(final FileInputStream in = new FileInputStream(jsonFile))
		{ data = in.readAllBytes(); }
		// The file is read in full before parsing and decoded as UTF-8 whatever the platform
		// default is.
		return new SerializeTable(new Gson().fromJson(new String(data, StandardCharsets.UTF_8), JsonObject.class));
	}
}
