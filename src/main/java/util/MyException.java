/*
 * Checked exception carrying only a message; its package-private constructor limits creation to
 * the util package.
 */
package util;

public class MyException extends Exception {
	private static final long serialVersionUID = 1L;

	MyException(String msg)
	{
		super(msg);
	}
}
