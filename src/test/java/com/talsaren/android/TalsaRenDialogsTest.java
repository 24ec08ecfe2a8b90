/*
 * Checks dialogs that the SDK builds from static calls: the two permission dialogs, the terms
 * dialog and the user-agreement notice. Each test takes the newest dialog from the base class,
 * clicks its image or close view, and checks the callback code and whether the dialog closed. It
 * also checks that the dialog's context wraps the activity passed to that very call.
 */
package com.talsaren.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.altaren.yulgang.R;
import com.quavoto.TalsaRenTheTerms;
import com.quavoto.useragree.TalsaRenUserAgrees;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TalsaRenDialogsTest extends SdkTestBase {

    @Test
    public void permissionDialogsShowAndCallBack() throws Exception {
        TalsaRen.Permissionsr(activity, c -> code = c);
        latestDialog().findViewById(R.id.imageview).performClick();
        assertEquals(0, code);
        // Resetting to -1 makes the next assertion prove that the confirm dialog's own callback
        // set 0, not the first dialog's.
        code = -1;
        TalsaRen.Permissionsrconfirm(activity, c -> code = c);
        Dialog confirm = latestDialog();
        confirm.findViewById(R.id.imageview).performClick();
        assertEquals(0, code);
        assertFalse(confirm.isShowing());
    }

    @Test
    public void permissionDialogsShowOnTheActivityThatAsks() throws Exception {
        TalsaRen.Permissionsr(activity, c -> code = c);
        latestDialog().findViewById(R.id.imageview).performClick();
        TalsaRen.Permissionsrconfirm(activity, c -> code = c);
        latestDialog().findViewById(R.id.imageview).performClick();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        TalsaRen.Permissionsr(next, c -> code = c);
        // The dialog's context wraps the activity, so one getBaseContext step reaches it. It must
        // be the second activity, not the first one that already showed these dialogs.
        assertSame(next, ((ContextWrapper) latestDialog().getContext()).getBaseContext());
        latestDialog().findViewById(R.id.imageview).performClick();
        TalsaRen.Permissionsrconfirm(next, c -> code = c);
        assertSame(next, ((ContextWrapper) latestDialog().getContext()).getBaseContext());
    }

    @Test
    public void termsDialogShowsFirstAgreementFromServer() throws Exception {
        TalsaRen.init(activity, "1", "yulgang", "1.0", "local5rockskey", (errorCode, subError) -> code = errorCode);
        // Assumes code still holds Integer.MIN_VALUE from the base class until init answers with
        // any code.
        waitFor(() -> code != Integer.MIN_VALUE);
        TalsaRenTheTerms.lemongametheterms(activity);
        Dialog terms = latestDialog();
        // The title must match the first agreement served by the server for the ko-kr language.
        assertEquals("Terms of service (ko-kr)", ((TextView) terms.findViewById(R.id.linear1_text_title)).getText().toString());
        terms.findViewById(R.id.com_funapps_btnshut).performClick();
        assertFalse(terms.isShowing());
    }

    @Test
    public void termsAgainFromWorkerThreadShowOnNewActivityAndClose() throws Exception {
        // Runs the previous test in full first, so init has run and one terms dialog was shown and
        // closed on the first activity.
        termsDialogShowsFirstAgreementFromServer();
        activity.finish();
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        List<Throwable> failed = new ArrayList<>();
        // Throwables are gathered rather than left to escape, since an exception on this thread
        // would not fail the test by itself.
        Thread worker = new Thread(() -> {
            try {
                TalsaRenTheTerms.lemongametheterms(next);
            } catch (Throwable e) {
                failed.add(e);
            }
        });
        worker.start();
        // join makes the worker's writes to failed visible here, and it ensures the dialog was
        // requested before it is looked up.
        worker.join();
        assertEquals(List.of(), failed);
        Dialog terms = latestDialog();
        assertSame(next, ((ContextWrapper) terms.getContext()).getBaseContext());
        terms.findViewById(R.id.com_funapps_btnshut).performClick();
        assertFalse(terms.isShowing());
    }

    @Test
    public void agreementBeforeInitDoesNotCrash() {
        String lang = TalsaRen.LANG;
        // An empty language stands for the state before init. The test passes as long as the call
        // returns without throwing, and the old value is put back afterwards.
        TalsaRen.LANG = "";
        TalsaRenUserAgrees.talsaRenUserAgreeNotice(activity, (c, msg) -> code = c);
        TalsaRen.LANG = lang;
    }
}
