/*
 * Shows a titleless, non-cancelable success dialog with two lines of aliased text, an approval
 * icon and two text buttons, all colored from aliased values. Each button click logs its own
 * analytics code. If the hosting activity implements SuccessDialogListener, the click also calls
 * onChoice with this dialog: the left button passes false and the right button passes true. The
 * dialog does not dismiss itself on click, so closing it is left to the listener, which receives
 * the dialog reference.
 */
package app.onboard.success;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.image.DrawableLoader;

public class SuccessDialog extends DialogFragment implements View.OnClickListener {

    /**
     * This is implemented by the hosting activity, since onClick checks getActivity(). The boolean
     * tells the left button (false) from the right button (true).
     */
    public interface SuccessDialogListener {
        void onChoice(SuccessDialog dialog, boolean optOutClicked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_onboard_success, container, false);
        final ResourceProvider res = ResourceProvider.instance;
        view.setBackgroundColor(res.getColor(R.string.alias_global_v2eformbackgroundcolor_txt));

        TextView lineOneView = view.findViewById(R.id.txt_line_one);
        lineOneView.setTextColor(res.getColor(R.string.alias_global_v2eformlabeltextcolor_txt));
        lineOneView.setText(res.getText(R.string.alias_onboard_usrmsgsuccesslineone_txt));

        TextView lineTwoView = view.findViewById(R.id.txt_line_two);
        lineTwoView.setTextColor(res.getColor(R.string.alias_global_v2eformlabeltextcolor_txt));
        lineTwoView.setText(res.getText(R.string.alias_onboard_usrmsgsuccesslinetwo_txt));

        ImageView successIconImageView = view.findViewById(R.id.img_check);
        DrawableLoader drawableLoader = new DrawableLoader();

        drawableLoader.loadImageById(successIconImageView, R.string.alias_global_v2eform_iconapproved_img);

        //Left Button
        View divider = view.findViewById(R.id.gen_divider_one);
        divider.setBackgroundColor(res.getColor(R.string.alias_onboard_successbtnseparatorcolor_txt));

        TextView opOutButton = view.findViewById(R.id.txt_l_button);
        opOutButton.setTextColor(res.getColor(R.string.alias_global_v2eformbuttontext2color_txt));
        opOutButton.setText(res.getText(R.string.alias_onboard_successbtnone_txt));
        opOutButton.setOnClickListener(this);

        //Right Button
        divider = view.findViewById(R.id.gen_divider_two);
        divider.setBackgroundColor(res.getColor(R.string.alias_onboard_successbtnseparatorcolor_txt));

        TextView enrollButton = view.findViewById(R.id.txt_r_button);
        enrollButton.setTextColor(res.getColor(R.string.alias_global_v2eformbuttontext3color_txt));
        enrollButton.setText(res.getText(R.string.alias_onboard_successbtntwo_txt));
        enrollButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must run here, before the dialog is built, for STYLE_NO_TITLE to take effect; theme
        // 0 keeps the default theme for that style.
        this.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Back presses and outside touches do not close the dialog, so the user leaves it through
        // one of the two buttons.
        setCancelable(false);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_l_button:
                Analytics.getReporter().logLevel(1792);
                // When the host activity does not implement the listener, the click is only logged
                // and nothing else happens.
                if (getActivity() instanceof SuccessDialogListener) {
                    SuccessDialogListener listener = (SuccessDialogListener) getActivity();
                    listener.onChoice(this, false);
                }
                break;
            case R.id.txt_r_button:
                Analytics.getReporter().logLevel(1791);
                if (getActivity() instanceof SuccessDialogListener) {
                    SuccessDialogListener listener = (SuccessDialogListener) getActivity();
                    listener.onChoice(this, true);
                }
            default:
                break;
        }

    }

}
