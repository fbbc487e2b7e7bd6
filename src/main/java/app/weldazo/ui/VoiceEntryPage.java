/*
 * Code entry page for codes delivered by voice call, whose instruction text names the target
 * passed as "voice_target" by WeldaZoFlowFragment.selectDeliveryPage.
 */
package app.weldazo.ui;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import java.util.Objects;

public class VoiceEntryPage
extends CodeEntryPage {
    @Override
    public String getEntryAction() {
        return "com.dortevik.VOICE_CODE_ENTRY";
    }

    @Override
    public String getAdditionalInstructions() {
        // Throws if the page was created without arguments.
        String target = Objects.requireNonNull(this.getArguments()).getString("voice_target");
        return String.format(Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_hrt_voice_additionalinstruction_submit_txt)), target);
    }

    @Override
    public String getSubheaderText() {
        return ResourceProvider.instance.getText(R.string.alias_hrt_subheader_voice_submit_txt);
    }
}
