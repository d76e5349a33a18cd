/*
 * Writes downloaded chunks into a file starting at a given byte offset. The file is opened on the
 * first write, and the offset moves forward after each chunk. close releases the handle and clears
 * it, so a later write reopens the file at the current offset.
 */
package com.elsavia.hedantou.update.utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileWriter
{
	private String path;
	private long startPos;
	private RandomAccessFile out;

	public FileWriter(String path, long range)
	{
		this.path = path;
		this.startPos = range;
	}

	/**
	 * Returns false after printing the stack trace if opening, seeking or writing fails. The
	 * handle is left open on a failed write, so the caller must still call close.
	 */
	public boolean write(byte[] data, int len)
	{
		if (out == null)
		{
			try
			{
				out = new RandomAccessFile(path, "rw");
				out.seek(startPos);
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
				return false;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				return false;
			}
		}
		try
		{
			out.write(data, 0, len);
			startPos += len;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean close()
	{
		boolean noException = true;
		if (out != null)
		{
			try
			{
				out.close();
				out = null;
			}
			catch (IOException e)
			{
				e.printStackTrace();
				noException = false;
			}
		}
		return noException;
	}
}
