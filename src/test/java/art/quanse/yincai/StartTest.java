/*
 * Launches MainActivity and checks that its first screen is the login form: the student button's
 * label, the visible mobile and password fields, and the two check boxes.
 */
package art.quanse.yincai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;

import org.junit.Test;

/** The app's start: MainActivity, the login screen, against the backend stand-in. Prints the screen. */
public class StartTest extends AppTest {

    @Test
    public void startsOnTheLoginScreen() {
        MainActivity main = launch(MainActivity.class);
        // These printouts check nothing; pass or fail rests on the launch and the assertions
        // below.
        System.out.println("Backend stand-in at " + backend.baseUrl());
        System.out.println("MainActivity shows: " + texts(main.getWindow().getDecorView()));

        assertEquals("学生", text(main, R.id.bt_student));
        assertTrue(main.findViewById(R.id.et_mobile).isShown());
        assertTrue(main.findViewById(R.id.et_password).isShown());
        // instanceof is false for null, so these two checks also fail when the view is missing
        // from the layout.
        assertTrue(main.findViewById(R.id.remember_pwd) instanceof CheckBox);
        assertTrue(main.findViewById(R.id.read) instanceof CheckBox);
    }
}
