package selvira.jlaw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import selvira.jlaw.activities.ApplicationController;
import selvira.jlaw.activities.TestSupport;
import selvira.jlaw.activities.standard.StandardActivity;

/**
 * The start (not a test; surefire's default includes leave it out): does the host's part and no
 * more. It starts the stub server of stubs/ and points the app's hosts at it, launches
 * StandardActivity as the launcher would on a fresh install, lets the law list and the first-start
 * books arrive, prints what the screen shows and writes a PNG of the window.
 * Run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startStubServer();
        StandardActivity activity = Robolectric.buildActivity(StandardActivity.class).setup().get();
        ApplicationController controller = activity.applicationController;
        TestSupport.waitFor(() -> !controller.lawListDownloadInProgress && !controller.migrateInProgress);
        TestSupport.settle(500);

        View window = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("\n=== jlaw main screen ===\n");
        screen.append("Toolbar: ").append(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()).append('\n');
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.container);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(i == pager.getCurrentItem() ? "[" : " ").append(tabs.getTabAt(i).getText())
                    .append(i == pager.getCurrentItem() ? "]" : " ").append(' ');
        }
        screen.append('\n');
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        RecyclerView list = page.findViewById(R.id.standard_book_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            screen.append("  ").append(((TextView) row.findViewById(R.id.id)).getText())
                    .append(" | ").append(((TextView) row.findViewById(R.id.content)).getText()).append('\n');
        }
        System.out.println(screen);

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/jlaw-start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
