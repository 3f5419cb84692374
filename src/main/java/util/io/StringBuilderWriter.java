package util.io;

import java.io.Serializable;
import java.io.Writer;

/**
 * {@link Writer} that collects its output in a {@link StringBuilder}.
 * <p>
 * Unlike <code>java.io.StringWriter</code>, this implementation provides
 * <i>no</i> synchronization.
 */
public class StringBuilderWriter extends Writer implements Serializable
{
	/**
	 * Exposed directly, so callers can read or edit the collected text without going through
	 * toString().
	 */
	public final StringBuilder buffer;

	/**
	 * Construct a new instance with a default capacity.
	 */
	public StringBuilderWriter()
	{
		buffer = new StringBuilder();
	}

	@Override
	public void close() 
	{ }

	@Override
	public void flush() 
	{ }

	@Override
	public String toString()
	{
		return buffer.toString();
	}

	@Override
	public void write(String string)
	{
		// A null string is ignored. By contrast, append(CharSequence) passes null to
		// StringBuilder, which adds the text "null".
		if (string != null)
		{
			buffer.append(string);
		}
	}

	@Override
	public void write(char[] chars, int offset, int length)
	{
		// Only a null array is ignored. Bad offset or length values still throw from
		// StringBuilder.
		if (chars != null)
		{
			buffer.append(chars, offset, length);
		}
	}

	/**
	 * Constructs a new instance with the specified capacity.
	 *
	 * @param capacity the initial capacity of the underlying
	 *                 <code>StringBuilder</code>
	 *
	 * @throws NegativeArraySizeException if the {@code capacity}
	 *  argument specifies a negative capacity
	 */
	public StringBuilderWriter(final int capacity)
	{
		buffer = new StringBuilder(capacity);
	}

	@Override
	public Writer append(char value)
	{
		buffer.append(value);
		return this;
	}

	@Override
	public Writer append(CharSequence value) 
	{
		buffer.append(value);
		return this;
	}

	@Override
	public Writer append(CharSequence value, int start, int end)
	{
		buffer.append(value, start, end);
		return this;
	}

}
