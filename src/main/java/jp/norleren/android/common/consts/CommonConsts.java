/*
 * Holds the two integer values for logging off (0) and on (1).
 */
package jp.norleren.android.common.consts;

public class CommonConsts
{
	public static final int LOG_OFF = 0;
	public static final int LOG_ON = 1;
}
