import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.bribetor.androidnma.AppTestBase;
import com.bribetor.androidnma.activity.MainActivity;
import com.bribetor.androidnma.activity.R;
import com.bribetor.util.Cache;

/**
 * The start command (README): starts the replacement server, launches the activity that the manifest's
 * MAIN/LAUNCHER intent names, logs in with a seeded account and prints each screen it reaches and the home's
 * module entries.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		Activity launcher = Robolectric.buildActivity(cls, main).setup().get();
		print(launcher);
		type(launcher, R.id.login_account_et, USER);
		type(launcher, R.id.login_password_et, PASSWORD);
		System.out.println("logging in as " + USER);
		click(launcher, R.id.login_login_btn);
		MainActivity home = startNext(launcher, MainActivity.class);
		print(home);
		System.out.println("module entries:");
		for (Map<String, String> m : Cache.MENU_LIST) {
			System.out.println("  " + m.get("type") + "  " + m.get("name"));
		}
	}

	private void print(Activity a) {
		System.out.println("screen: " + a.getClass().getName());
		for (String line : screenText(a).split("\n")) {
			if (line.trim().length() > 0) {
				System.out.println("  | " + line);
			}
		}
	}
}
