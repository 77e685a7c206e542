/*
 * Shows each dialog type of the app on a launched activity, clicks its buttons or touches outside
 * it, and records in calls which callbacks run and in what order. A second test checks the loading
 * dialog and the button colouring, and a third shows how BaseCallback treats a success and a
 * failure. No test sends a request: the singleton is reset and the app is launched before each
 * test, and every callback is driven by hand.
 */
package com.telnerex.tlifeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telnerex.tlifeandroid.activities.BaseActivity;
import com.telnerex.tlifeandroid.fragments.BaseFragment;
import com.telnerex.tlifeandroid.services.BaseCallback;
import com.telnerex.tlifeandroid.views.BioDialog;
import com.telnerex.tlifeandroid.views.CustomDialog;
import com.telnerex.tlifeandroid.views.InputOKCancelDialog;
import com.telnerex.tlifeandroid.views.LoaderView;
import com.telnerex.tlifeandroid.views.OKCancelDialog;
import com.telnerex.tlifeandroid.views.OKDialog;
import com.telnerex.tlifeandroid.views.TriviaDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import retrofit.RetrofitError;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private BaseActivity activity;
    /**
     * Appended to by the dialogs' overridden callbacks; the end of the first test compares it with
     * the exact expected order, so a callback that runs twice or not at all fails there.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        AppRunner.resetApp();
        // launch follows every activity that the launcher starts, so the activity here is
        // whichever one the app ends on without a stored user.
        activity = (BaseActivity) AppRunner.launch();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * An ACTION_OUTSIDE event at (0, 0) makes Dialog.onTouchEvent cancel a dialog that is
     * cancelable and set to close on outside touches; a cancel calls none of the callbacks
     * recorded here.
     */
    private static void touchOutside(Dialog dialog) {
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
    }

    @Test
    public void dialogsShowTheirTextsAndTheirButtonsDismissAndCallBack() {
        OKDialog ok = new OKDialog(activity, R.string.generic_server_error, Color.RED) {
            @Override
            protected void doOK() {
                calls.add("ok");
            }
        };
        ok.show();
        assertEquals(activity.getString(R.string.generic_server_error), text(ok, R.id.texto_dialogo));
        ok.findViewById(R.id.btn_yes).performClick();
        assertFalse(ok.isShowing());

        OKDialog literal = new OKDialog(activity, "Texto literal", Color.RED) {
            @Override
            protected void doOK() {
                calls.add("literal");
            }
        };
        literal.show();
        assertEquals("Texto literal", text(literal, R.id.texto_dialogo));
        // Closing by an outside touch dismisses the dialog without calling doOK, so "literal"
        // never appears in calls.
        touchOutside(literal);
        assertFalse(literal.isShowing());

        OKCancelDialog okCancel = new OKCancelDialog(activity, R.string.texto_alerta1, R.string.accept_bto, R.string.cancel_bto, Color.BLUE) {
            @Override
            protected void doOK() {
                calls.add("okCancel ok");
            }

            @Override
            protected void doCancel() {
                calls.add("okCancel cancel");
            }
        };
        okCancel.show();
        // The negative button takes its text from the cancel_bto resource, which the app's default
        // resources give in Spanish.
        assertEquals("Cancelar", text(okCancel, R.id.btn_no));
        okCancel.findViewById(R.id.btn_no).performClick();
        assertFalse(okCancel.isShowing());
        // The same dialog is shown again to check that the positive button, too, dismisses it and
        // calls its own callback.
        okCancel.show();
        okCancel.findViewById(R.id.btn_yes).performClick();

        InputOKCancelDialog input = new InputOKCancelDialog(activity, R.string.texto_alert_recuperar_contrasena, R.string.accept_bto,
                R.string.cancel_bto, Color.BLUE) {
            @Override
            protected void doOK(String text) {
                calls.add("input " + text);
            }
        };
        input.show();
        ((EditText) input.findViewById(R.id.edit_text_dialogo)).setText("ana@correo.test");
        input.findViewById(R.id.btn_yes).performClick();
        assertFalse(input.isShowing());

        CustomDialog custom = new CustomDialog(activity, R.string.texto_alerta2);
        custom.show();
        assertEquals(activity.getString(R.string.texto_alerta2), text(custom, R.id.texto_dialogo));
        // Tapping the message itself closes this dialog; it has no callback to record.
        custom.findViewById(R.id.texto_dialogo).performClick();
        assertFalse(custom.isShowing());
        CustomDialog customLiteral = new CustomDialog(activity, "Aviso");
        customLiteral.show();
        assertEquals("Aviso", text(customLiteral, R.id.texto_dialogo));
        touchOutside(customLiteral);
        assertFalse(customLiteral.isShowing());

        BioDialog bio = new BioDialog(activity, "Mi bio") {
            @Override
            protected void doOK(String texto) {
                calls.add("bio " + texto);
            }

            @Override
            protected void doCancel() {
                calls.add("bio cancel");
            }
        };
        bio.show();
        assertEquals("Mi bio", text(bio, R.id.texto_bio));
        ((EditText) bio.findViewById(R.id.texto_bio)).setText("Otra bio");
        // Accept passes the edited bio text, not the one the dialog was opened with.
        bio.findViewById(R.id.btn_accept).performClick();
        bio.show();
        bio.findViewById(R.id.btn_cancel).performClick();

        TriviaDialog trivia = new TriviaDialog(activity, R.string.cabecera_alert_respuesta_acertada, R.string.texto_alert_respuesta_acertada) {
            @Override
            protected void doOK() {
                calls.add("trivia");
            }
        };
        trivia.show();
        assertEquals("¡Correcto!", text(trivia, R.id.cabecera_dialog_trivia));
        assertEquals("Has acertado la pregunta.", text(trivia, R.id.texto_dialogo_trivia));
        // Closing the trivia dialog from outside calls nothing; only the button tap after the
        // second show adds "trivia".
        touchOutside(trivia);
        trivia.show();
        trivia.findViewById(R.id.btn_yes).performClick();

        assertEquals(List.of("ok", "okCancel cancel", "okCancel ok", "input ana@correo.test", "bio Otra bio", "bio cancel", "trivia"), calls);
    }

    @Test
    public void theLoaderAndButtonColoursApply() {
        // showLoading puts up a dialog that ShadowDialog.getLatestDialog returns, since no other
        // dialog opens in this test.
        activity.showLoading(false);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // The LoaderView is found as the grandparent of the title view, so this depends on the
        // depth of the loader's layout.
        LoaderView loader = (LoaderView) ((android.view.ViewGroup) loading.findViewById(R.id.title).getParent().getParent());
        assertEquals("Cargando…", text(loading, R.id.title));
        loader.setTextColor(Color.GREEN);
        assertEquals(Color.GREEN, ((TextView) loading.findViewById(R.id.title)).getCurrentTextColor());

        OKDialog dialog = new OKDialog(activity, "Color", Color.RED);
        // The button is looked up on a dialog that is never shown, so only the layout set up when
        // the dialog is built is used here.
        Button boton = (Button) dialog.findViewById(R.id.btn_yes);
        // A bare BaseFragment, never attached, is enough to call setButtonColor; the background it
        // leaves is a GradientDrawable that holds the colour.
        new BaseFragment().setButtonColor(boton, Color.MAGENTA);
        assertEquals(Color.MAGENTA, ((GradientDrawable) boton.getBackground()).getColor().getDefaultColor());
    }

    @Test
    public void baseCallbackHidesTheLoaderAndShowsTheServerErrorOnFailure() {
        BaseCallback<String> callback = new BaseCallback<>(activity, Color.BLUE);

        activity.showLoading(false);
        Dialog loading = ShadowDialog.getLatestDialog();
        // A success with no Response object still hides the loader.
        callback.success("ok", null);
        assertFalse(loading.isShowing());

        activity.showLoading(false);
        // unexpectedError builds a failure with no HTTP response; it also hides the loader and
        // opens the generic error dialog, which an outside touch can close.
        callback.failure(RetrofitError.unexpectedError("http://127.0.0.1", new RuntimeException("caído")));
        assertFalse(loading.isShowing());
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(activity.getString(R.string.generic_server_error), text(error, R.id.texto_dialogo));
        assertTrue(shadowOf(error).isCancelableOnTouchOutside());
    }
}
