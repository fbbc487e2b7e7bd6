/*
 * Builds a footer of three buttons and binds each one to one of three fixed action slots.
 * createView inflates the layout, stores the button views and binds them, and addItem appends a
 * button to a slot and rebinds. Slot 0 drives the icon-and-text button and its shadow, slot 1 the
 * main button, and slot 2 the more button. A button shows only when its slot has items, and a slot
 * with several items opens a bottom sheet that lists them.
 */
package app.template.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.res.Analytics;
import app.template.TemplateBottomSheet;
import app.template.model.ActionButton;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class TemplateFooter {

    public View shadow;
    public MaterialButton mainButton, moreButton;
    public View otherButton;

    /**
     * bindAll reads these slots by index, so reordering the entries changes which button each slot
     * drives.
     */
    public final List<FooterAction> actions = Arrays.asList(
            new FooterAction(ResourceProvider.instance.getText(R.string.alias_template_review_image_accessibility_txt), FooterAction.KIND_OTHER),
            new FooterAction(ResourceProvider.instance.getText(R.string.alias_template_delete_accessibility_txt), FooterAction.KIND_PRIMARY),
            new FooterAction(ResourceProvider.instance.getText(R.string.alias_template_edit_accessibility_txt), FooterAction.KIND_SECONDARY)
    );

    public final DrawableLoader imageLoader = new DrawableLoader();
    /**
     * Held weakly so the footer does not keep the manager alive; get() can return null once the
     * manager has been collected.
     */
    public final WeakReference<FragmentManager> fragmentRef;

    public TemplateFooter(FragmentManager fragmentManager) {
        fragmentRef = new WeakReference<>(fragmentManager);
    }

    public void addItem(ActionButton action, int index) {
        // An index of 3 or above is dropped without error.
        if (index >= actions.size()) return;
        actions.get(index).items.add(action);
        // Does nothing until createView has set the buttons, so items added earlier appear at that
        // first bind.
        bindAll();
    }

    public final void bindAction(FooterAction action, View button, View shadow) {
        button.setVisibility(!action.items.isEmpty() ? View.VISIBLE : View.GONE);
        // Several items open a bottom sheet to choose from; a single item handles the click itself.
        button.setOnClickListener(action.items.size() > 1
                ? v -> {
            // Each click builds a new sheet and refills its list from the slot's items as they are
            // at that moment.
            TemplateBottomSheet sheet = new TemplateBottomSheet();
            List<ActionButton> items = action.items;
            sheet.items.clear();
            sheet.items.addAll(items);
            // The adapter is updated only if the sheet already has a recycler view.
            if (sheet.recyclerView != null) {
                ((ActionAdapter) sheet.recyclerView.getAdapter()).setItems(sheet.items);
            }
            sheet.show(fragmentRef.get(), "bottom_sheet");
        } : (action.items.isEmpty() ? null : action.items.get(0).clickListener));

        switch (action.kind) {
            case FooterAction.KIND_PRIMARY:
                // Slots of kind 0 and kind 1 must be given MaterialButtons because of this cast.
                Analytics.stylePositiveButton((MaterialButton) button, action.getText());
                break;
            case FooterAction.KIND_SECONDARY:
                Analytics.styleNegativeButton((MaterialButton) button, action.getText());
                break;
            case FooterAction.KIND_OTHER:
                TextView otherText = button.findViewById(R.id.action_other_txt);
                ImageView otherImage = button.findViewById(R.id.action_other_img);
                otherText.setText(action.getText());
                // Zero means no icon, and in that case the image view keeps whatever it showed
                // before.
                int drawable = action.items.isEmpty()
                        ? 0 : action.items.get(0).iconRes;
                if (drawable != 0) imageLoader.loadImageById(otherImage, drawable);
                // Only slot 0 is passed a shadow, and the shadow shows exactly when that slot has
                // items.
                if (shadow != null) {
                    if (!action.items.isEmpty()) {
                        shadow.setVisibility(View.VISIBLE);
                    } else {
                        shadow.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    public View createView(LayoutInflater inflater, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.template_footer, parent, false);

        mainButton = view.findViewById(R.id.action_main);
        moreButton = view.findViewById(R.id.action_more);
        otherButton = view.findViewById(R.id.action_other_btn);
        shadow = view.findViewById(R.id.shadow);
        shadow.setVisibility(View.GONE);

        bindAll();
        return view;
    }

    public final void bindAll() {
        if (mainButton == null || moreButton == null || otherButton == null) return;
        bindAction(actions.get(0), otherButton, shadow);
        bindAction(actions.get(1), mainButton, null);
        bindAction(actions.get(2), moreButton, null);
    }

}
