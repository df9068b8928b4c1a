/*
 * Builds a SystemTaskManager and formats two sample doubles with a two-decimal pattern, discarding
 * every result.
 */
package com.garnemex.ptmpro;

import android.content.Context;

import java.io.IOException;
import java.text.DecimalFormat;

public class TEST_STUB {

	static void test(Context context) throws IOException {

		SystemTaskManager stm = new SystemTaskManager(context);

		double dd = 12.34345;
		double d1d = 222.343425;

		DecimalFormat df = new DecimalFormat("#.##");

		String s1 = df.format(dd);
		String s2 = df.format(d1d);
	}
}
