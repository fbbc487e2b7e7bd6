/*
 * Code entry page for codes sent by text message, whose instruction text names the target passed
 * as "text_target" by WeldaZoFlowFragment.selectDeliveryPage.
 */
package app.weldazo.ui;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import java.util.Objects;

public class TextEntryPage
extends CodeEntryPage {
    @Override
    public String getEntryAction() {
        return "com.dortevik.TEXT_CODE_ENTRY";
    }

    @Override
    public String getAdditionalInstructions() {
        // Throws if the page was created without arguments.
        String target = Objects.requireNonNull(this.getArguments()).getString("text_target");
        return String.format(Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_hrt_text_additionalinstruction_submit_txt)), target);
    }

    @Override
    public String getSubheaderText() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_subheader_txt_submit_txt);
    }
}
