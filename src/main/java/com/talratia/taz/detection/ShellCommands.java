package com.talratia.taz.detection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Thin helpers around Runtime.exec. Every IOException is rethrown with the command appended to its
 * message.
 */
public final class ShellCommands
{
	/**
	 * Executes a shell command.
	 * The method returns streams for reading the output message and
	 * for reading the error message.
	 * @param command
	 * @return ProcessStreams containing the InputStream and the ErrorStream.
	 * @throws IOException
	 */
	public static ProcessStreams exec2(String command) throws IOException
	{
		try
		{
			Process process = Runtime.getRuntime().exec(command);
			return new ProcessStreams(process);
		}
		catch (IOException e)
		{
			throw new IOException(e.getMessage() + ",failed to execute shell command " + command);
		}
	}
	
	/**
	 * Reads bytes from a stream and builds a byte array stream from them.
	 * In addition, the method closes the input stream. 
	 * @param inputStream - an input stream to read.
	 * @return - an output byte array stream that was built from the input byte array.
	 * @throws IOException - If an I/O error occurs.
	 */
	public static ByteArrayOutputStream readStream(InputStream inputStream) throws IOException
	{
		ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
		// Reads in 500-byte chunks. The stream is closed once it has been fully read.
		byte strByte[] = new byte[500];
		int resSize = 0;

		do
		{

			resSize = inputStream.read(strByte);
			// read() never returns 0 for a non-empty buffer, so the loop ends only at end of
			// stream (-1).
			if (resSize>0)
			{
				resultStream.write(strByte, 0, resSize);
			}
		}
		while (resSize > 0);

		inputStream.close();

		return resultStream;
	}

	/**
	 * Looks only at the error stream. It returns true when that stream ends without a byte and
	 * false once one byte arrives. The read blocks until one of these happens.
	 */
	public static boolean isOutputEmpty(String command) throws IOException
	{
		try
		{
			Process process = Runtime.getRuntime().exec(command);
			// Standard output is drained so that a command writing much there cannot block before its error stream ends.
			new Thread(() -> { try { readStream(process.getInputStream()); } catch (IOException ignored) { } }).start();
			InputStream errorStream = (new ShellCommands.ProcessStreams(process)).errorStream;
			
			if (errorStream.read() == -1)
			{
				return true;
			}
			
			return false; 
		}
		catch (IOException e)
		{
			throw new IOException(e.getMessage() + ",failed to execute shell command " + command);
		}
	}
	
	/**
	 * Executes command on the cmd process and checks its state right after start.
	 * Returns true if the process has not exited yet, false if it already has.
	 * @param command - a string, representing the command.
	 * @return A Boolean value. 
	 * @throws IOException - If the process failed to execute.  
	 */
	public static boolean commandSucceeds(String command) throws IOException
    {
        // Stays true only if the process is still running when checked. A command that exits
        // quickly gives false whatever its exit code.
        boolean result = true;	

        try
        {
            Runtime rt = Runtime.getRuntime();
            Process process = rt.exec(command);
            
            // Throws while the process is still running.
            process.exitValue();
            result = false;
        }
        catch (IllegalThreadStateException ize)
        {
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage() + ",failed to execute shell command " + command);
        }       
            
        return result;
    }
	

	// Contains the input and error stream of the cmd.
	public static final class ProcessStreams
	{
		public ProcessStreams(Process process)
		{
			// Only the two streams are kept, not the Process itself.
			inputStream = process.getInputStream();
			errorStream = process.getErrorStream();
		}

		public InputStream inputStream;
		public InputStream errorStream;
	}
}
