/*
 * Turns a numeric label code into a localized string from the app's resources through the given
 * Context, with one resource for each known code.
 */
package app.chart;

import android.content.Context;

import app.billing2.StringIds2;

public abstract class LabelResolver {
	
	public static String resolveLabel(Context context, int label) {
		switch (label) {
		case 10:
			return context.getString(StringIds2.label_10); 
		case 11:
			return context.getString(StringIds2.label_11); 
		case 12:
			return context.getString(StringIds2.label_12);
		case 40:
			return context.getString(StringIds2.label_40);
		case 41:
			return context.getString(StringIds2.label_41);
		case 1:
			return context.getString(StringIds2.label_1);
		case 0:
			return context.getString(StringIds2.label_0);
		case 42:
			return context.getString(StringIds2.label_42);
		case 2:
			return context.getString(StringIds2.label_2);
		case 50:
			return context.getString(StringIds2.label_50);
		case 51:
			return context.getString(StringIds2.label_51);
		default:			
			// Codes without a resource fall back to their decimal text, so 7 yields "7".
			return String.valueOf(label);
		}
	}
}
