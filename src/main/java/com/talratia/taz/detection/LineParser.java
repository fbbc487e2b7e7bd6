package com.talratia.taz.detection;

import com.talratia.device.Log2;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * Scans lines for startMarker and passes each line of the block that follows to matchField. The
 * last five lines are kept in a ring buffer.
 */
public abstract class LineParser {

	
	public final int bufferSize = 5;
	public String [] lines = new String [bufferSize];
	/**
	 * Starts at -1 so the first line lands in slot 0.
	 */
	public int index = -1;
	public Boolean found = false;
	public int count = -1;
	public String startMarker;

	/**
	 * @throws IOException - If a parse error occurs.
	 */
	public final void parse(BufferedReader bufStream) throws IOException
	{
		try
		{
			String buf;

			while ((buf = bufStream.readLine()) != null)
			{
				index++;
				if (index == bufferSize) {index = 0;}
				lines[index] = buf;
				
				
				if (!found)
				{
					count = -1;
					// startMarker must be set before parse. indexOf > 0 needs the marker after the
					// first character, so a line that begins with it doesn't start a block.
					if (lines[index].indexOf(startMarker) > 0) {found = true;}
				}
				// count is 0 for the marker line. When matchField returns false the block ends,
				// and the next line is checked for the marker again.
				if (found) {count++; found = matchField(count, lines[index]);}
				
			}

		}
		catch (IOException e)
		{
			throw new IOException(e.getMessage() + ", while parsing.");
		}
	}

	private String getCurrentLine()
	{

		return this.lines[index];
	}

	// Stores a line in the ring buffer and matches it.
	private void processLine(String line)
	{
		index++;
		if (index == bufferSize) {index = 0;}
		lines[index] = line;
		if (!found)
		{
			count = -1;
			if (lines[index].indexOf(startMarker) > 0) {found = true;}
		}
		if (found) {count++; found = matchField(count, lines[index]);}
	}

	// Matches the current line of the ring buffer.
	private void matchCurrentLine()
	{
		if (!found)
		{
			count = -1;
			if (lines[index].indexOf(startMarker) > 0) {found = true;}
		}
		if (found) {count++; found = matchField(count, lines[index]);}
	}

	// Stores a line in the ring buffer without matching it.
	private void storeLine(String line)
	{
		index++;
		if (index == bufferSize) {index = 0;}
		lines[index] = line;
	}
	
	public abstract boolean  matchField(int count, String line);
	
	
	public final String getOldestLine(){
		
		int i = index;
		
		// Steps back four slots. For example, index 1 visits 0, 4, 3, 2 and returns lines[2].
		// Before five lines have been read, that slot may be null.
		for (int j = Math.abs(-(bufferSize - 1)); j > 0; j--)
		{
			i--;
			if (i == -1) {i = bufferSize - 1;}
		}
		
		return this.lines[i]; 
	}
	
	
	
	public static int parseFieldAsInt(String line)
	{
		// A missing field also gives 0, because splitField returns "" and parseInt rejects it.
		int res = 0;
		String field=""; 
		try
		{
			field = LineParser.splitField(line,2);
			res = Integer.parseInt(field);
		}
		catch(NumberFormatException e)
		{
			Log2.logInfo("error formating " + field + " as integer. using default value 0");
		}
		return res;
	}
	
	
	/** 
	 * A line may contain meaningful text divided by equal signs and spaces. 
     * Returns the appropriate field according to the index which was passed as parameter.
	 * @param field - An integer, representing the index of the searched field.
	 * @return A string, containing the desired field. 
	 */
	public static String splitField(String Line,int field)
	{
		String fields[];
		String result = ""; 
		// Fields are 1-based and split on runs of '=', ',', space or '/'. For example, "size = 42"
		// gives ["size", "42"], so field 2 is "42". A leading separator yields an empty first
		// field.
		fields = Line.trim().split("[=, /]+");

		// An index outside 1..fields.length returns "".
		if ((field > 0) && (field <= fields.length))
		{
			result = fields[field-1];
		}

		return result;
	}

	
}
