package com.dalvelio.launcher2;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** J3: the app-control answer "deprecated" or "endoflife" shows its dialog over Home. */
@RunWith(RobolectricTestRunner.class)
public class AppStatusTest {

    @After
    public void statusOk() {
        StandInServer.start().setAppStatus("ok");
    }

    private static AlertDialog dialogFor(String status) {
        StandInServer.start().setAppStatus(status);
        AppRun.home();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void deprecatedOffersUpdateOrLater() {
        AlertDialog dialog = dialogFor("deprecated");
        assertEquals(YellApplication.getAppContext().getString(R.string.update_later),
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals("Hay una version nueva", message(dialog).substring(0, 21));
    }

    @Test
    public void endOfLifeOffersOnlyUpdate() {
        AlertDialog dialog = dialogFor("endoflife");
        assertEquals("Esta version ya no funciona", message(dialog).substring(0, 27));
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }
}
