/*
 * Shows a modal message dialog with a title, a scrollable message and cancel and confirm buttons.
 * The constructor inflates the layout, wires both buttons and registers a one-shot layout listener
 * that caps the message area's height. Callers set the texts through the setters and may register
 * a callback. Each button asks that callback whether to close the dialog, and closes it anyway
 * when no callback is set.
 */
package com.lansatro.base.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lansatro.tms.mobile.internal.R;

public class CTAlertDialog extends Dialog {

    public interface CTAlertDialogInterface {
        boolean onBtnCancelClicked();    // dismiss if return true

        /**
         * Confirm follows the same rule as cancel: the dialog dismisses only when this returns
         * true.
         */
        boolean onBtnConfirmClicked();
    }

    /**
     * When null, both buttons dismiss the dialog without asking anyone.
     */
    private CTAlertDialogInterface mInterface;

    // UI items
    private Button btnCancel, btnConfirm;
    private ScrollView scroll;

    private TextView txtTitle, txtContent;


    public CTAlertDialog(Context context) {
        super(context, R.style.DialogStyle);
        // Back presses do not cancel the dialog, so closing it is left to the buttons or to
        // callers.
        setCancelable(false);
        setContentView(R.layout.base_alert_dialog);

        txtTitle = (TextView) findViewById(R.id.alert_title);
        txtContent = (TextView) findViewById(R.id.alert_content);

        scroll = (ScrollView) findViewById(R.id.alert_scroll);

        initBtnCancel();
        initBtnConfirm();

        // limit height of scroll view
        txtContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // The listener removes itself after the first layout pass, so the height cap is
            // checked once; text set after that pass is not measured again.
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // The measured height is already in pixels, so it is compared with the cap as it is.
                float curHeight = txtContent.getMeasuredHeight();
                // 250 dp converted to pixels for this screen; at a density of 2.0 the cap is 500
                // px.
                float maxHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getContext().getResources().getDisplayMetrics());
                // Content shorter than the cap leaves the scroll view's layout height unchanged.
                if (curHeight > maxHeight) {
                    ViewGroup.LayoutParams params = scroll.getLayoutParams();
                    params.height = (int) maxHeight;
                    scroll.setLayoutParams(params);
                }

                // remove the global layout listener
                txtContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * The button is looked up here, so this must run after setContentView.
     */
    private void initBtnCancel() {
        btnCancel = (Button) findViewById(R.id.alert_btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a callback, dismissal depends on its answer; without one, every click
                // closes the dialog.
                if (mInterface != null) {
                    if (mInterface.onBtnCancelClicked()) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }
        });
    }

    private void initBtnConfirm() {
        btnConfirm = (Button) findViewById(R.id.alert_btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInterface != null) {
                    if (mInterface.onBtnConfirmClicked()) {
                        dismiss();
                    }
                } else {
                    dismiss();
                }
            }
        });
    }


    public void setTitle(String title) {
        txtTitle.setText(title);
    }

    public void setMessage(String message) {
        txtContent.setText(message);
    }

    /**
     * GONE also frees the button's space in the layout, unlike INVISIBLE.
     */
    public void setBtnCancelEnable(boolean enable) {
        if (enable) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }
    }

    public void setBtnConfirmEnable(boolean enable) {
        if (enable) {
            btnConfirm.setVisibility(View.VISIBLE);
        } else {
            btnConfirm.setVisibility(View.GONE);
        }
    }

    public void setBtnCancelTitle(String title) {
        btnCancel.setText(title);

    }

    public void setBtnConfirmTitle(String title) {
        btnConfirm.setText(title);
    }

    /**
     * Passing null restores the default of dismissing on every button click.
     */
    public void setCTAlertDialogInterface(CTAlertDialogInterface mInterface) {
        this.mInterface = mInterface;
    }

}
