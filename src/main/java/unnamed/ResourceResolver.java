/*
 * Looks up resource ids by folder type and name in the app's own package. Android's getIdentifier
 * returns 0 when nothing matches.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

public class ResourceResolver {
	private Context context;
	private String packageName;

	public ResourceResolver(Activity activity) {
		// Keeps the application context rather than the activity itself.
		this.context = activity.getApplicationContext();
		this.packageName = context.getPackageName();
	}

	public ResourceResolver(Context context) {
		this.context = context;
		this.packageName = context.getPackageName();
	}

	public int getResourceId(String folder, String name) {
		return context.getResources().getIdentifier(name, folder, packageName);
	}

	public static int getResourceId(Context context, String folder, String name) {
		return context.getResources().getIdentifier(name, folder, context.getPackageName());
	}
}
