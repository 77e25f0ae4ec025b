/*
 * Checks two helpers under Robolectric. Pref keeps typed values in the private shared preferences
 * file "Calc". CLog writes debug lines only once it is switched on, and tags each line with the
 * calling file and line.
 */
package Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void prefStoresSupportedTypesInCalcAndClears() {
        Pref.Put(context, "int", 42);
        Pref.Put(context, "long", 1L << 40);
        Pref.Put(context, "bool", true);
        Pref.Put(context, "float", 1.5F);
        Pref.Put(context, "string", "数独");
        Pref.Put(context, "double", 2.5);
        assertEquals(42, context.getSharedPreferences("Calc", Context.MODE_PRIVATE).getInt("int", 0));
        assertEquals(1L << 40, Pref.getLong(context, "long", 0L));
        assertTrue(Pref.getBoolean(context, "bool", false));
        assertEquals(1.5F, Pref.getFloat(context, "float", 0F), 0F);
        assertEquals("数独", Pref.getString(context, "string", ""));
        // A double is handed to Put, but no "double" key is expected afterwards, so only the other
        // five types are kept.
        assertFalse(Pref.GetPreferences(context).contains("double"));

        assertTrue(Pref.clear(context));
        assertTrue(Pref.GetPreferences(context).getAll().isEmpty());
    }

    @Test
    public void logWritesOnlyInDebugModeTaggedWithTheCaller() {
        CLog.setDebugMode(false);
        ShadowLog.clear();
        CLog.d("off");
        assertTrue(ShadowLog.getLogs().isEmpty());

        CLog.init(context);
        // The expected tag holds the line of the CLog.d call, taken as this line plus one, so
        // nothing may be inserted between these two lines.
        int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
        CLog.d("on");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(1, logs.size());
        assertEquals("UtilityTest.java[" + line + "]", logs.get(0).tag);
        assertTrue(logs.get(0).msg.endsWith("on"));
    }
}
