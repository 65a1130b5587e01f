package jp.norleren.android.ktodo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.norleren.android.ktodo.activity.MainActivity;
import jp.norleren.android.ktodo.entity.db.TodoData;
import jp.norleren.android.ktodo.provider.KTodoProvider4x2;
import jp.norleren.android.ktodo.provider.KTodoProviderCal4x3;
import jp.norleren.android.ktodo.service.KTodoWidgetService;
import jp.norleren.android.ktodo.utils.KEdit;
import jp.norleren.android.ktodo.utils.KEditDbTodo;

/**
 * Starts the app the way Robolectric hosts it: MainActivity is launched, its window is saved as
 * target/ktodo-start.png and the visible texts are printed. A second run places a 4x2 list widget
 * and the calendar widget on a home screen and saves what they show as target/ktodo-widget-4x2.png
 * and target/ktodo-widget-cal.png. Run with mvn -B test -Dtest=KTodoStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KTodoStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        save(root, new File("target/ktodo-start.png"));
        printTexts(root);
    }

    /**
     * Places a 4x2 list widget and the 4x3 calendar widget through AppWidgetManager as a home
     * screen does (Robolectric's createWidget runs the provider's onUpdate), runs the
     * KTodoWidgetService commands that the providers start, then saves each applied RemoteViews
     * view at the widget's size and prints its texts. Two sample todos give the widgets something
     * to show, both for today, one of them important.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void widgets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TodoTestSupport.reset();
        TodoData todo = TodoData.getInstance();
        todo.setTitle("Dentist at 10:00");
        todo.setType(1);
        todo.setLevel(1);
        todo.setIcon(3);
        todo.setDate(KEdit.getDefaultDateNow()[0] + 36000000L);
        KEditDbTodo.insertData(app, todo);
        todo.setTitle("Buy milk");
        todo.setLevel(0);
        KEditDbTodo.insertData(app, todo);

        AppWidgetManager awm = AppWidgetManager.getInstance(app);
        int list = shadowOf(awm).createWidget(KTodoProvider4x2.class, R.layout.widget_4x2);
        int cal = shadowOf(awm).createWidget(KTodoProviderCal4x3.class, R.layout.widget_cal_4x3);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Robolectric.buildService(KTodoWidgetService.class, intent).create().startCommand(0, 1);
        }
        saveWidget(shadowOf(awm).getViewFor(list), 294, 146, new File("target/ktodo-widget-4x2.png"));
        saveWidget(shadowOf(awm).getViewFor(cal), 294, 220, new File("target/ktodo-widget-cal.png"));
    }

    static void saveWidget(View view, int widthDp, int heightDp, File file) throws Exception {
        float density = view.getResources().getDisplayMetrics().density;
        int w = Math.round(widthDp * density);
        int h = Math.round(heightDp * density);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        save(view, file);
        printTexts(view);
    }

    static void save(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
