// Stand-in for the COUI UI kit's full-page statement view (statement.StatementDialogBuilder): a
// title, the statement text, an agree button and an exit button whose taps go to a listener. It is
// the content of a statement bottom sheet.
package statement;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StatementDialogBuilder extends LinearLayout {

    public interface ButtonClickListener {
        void onBottomButtonClick();

        void onExitButtonClick();
    }

    private final TextView titleView;
    private final TextView appStatement;
    private final Button button;
    private final Button exitButton;
    private ButtonClickListener listener;

    public StatementDialogBuilder(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        appStatement = new TextView(context);
        button = new Button(context);
        exitButton = new Button(context);
        addView(titleView);
        addView(appStatement);
        addView(button);
        addView(exitButton);
        exitButton.setVisibility(GONE);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBottomButtonClick();
            }
        });
        exitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onExitButtonClick();
            }
        });
    }

    public void setTitleText(CharSequence text) {
        titleView.setText(text);
    }

    public TextView getAppStatement() {
        return appStatement;
    }

    public void setAppStatement(CharSequence text) {
        appStatement.setText(text);
    }

    public void setButtonText(CharSequence text) {
        button.setText(text);
    }

    /** The exit button is shown once it has a text. */
    public void setExitButtonText(CharSequence text) {
        exitButton.setText(text);
        exitButton.setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    public void setButtonListener(ButtonClickListener listener) {
        this.listener = listener;
    }
}
