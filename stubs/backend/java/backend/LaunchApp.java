// The README's run command: starts the backend replacement and launches the app's Login under
// Robolectric (the host here), prints the texts on the screen and saves a picture of it under
// target/. With -Dmysag.user and -Dmysag.password it signs in through Login and shows Menu too.
package backend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelix.dions.mysag2021.Login;
import com.tallelix.dions.mysag2021.Menu;
import com.tallelix.dions.mysag2021.R;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Backend.start();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        show(login, "login");
        String user = System.getProperty("mysag.user", "");
        if (user.isEmpty()) {
            return;
        }
        ((EditText) login.findViewById(R.id.txt_username)).setText(user);
        ((EditText) login.findViewById(R.id.txt_password)).setText(System.getProperty("mysag.password", ""));
        login.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 100 && !login.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        if (!login.isFinishing()) {
            System.out.println("Login says: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        Menu menu = Robolectric.buildActivity(Menu.class, shadowOf(login).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        show(menu, "menu");
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/" + name + ".png");
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.isEmpty()) {
                System.out.println(shown);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
