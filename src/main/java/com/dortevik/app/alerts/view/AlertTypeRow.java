/*
 * Shows an alert type's label in a row view: after inflation it finds its label TextView and
 * applies a themed text color, and bindAlertType writes the label of the AlertCategory mapped from
 * the given alert type. bindAlertType needs onFinishInflate to have run first, since labelView is
 * null until then.
 */
package com.dortevik.app.alerts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alerts.ui.AlertCategory;
import app.alerts.AlertType;
import app.alias.ResourceProvider;
import app.util.StringUtils;

public class AlertTypeRow extends FrameLayout
{
    public TextView labelView;

    public AlertTypeRow ( Context context )
    {
        this( context, null );
    }


    public AlertTypeRow ( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }


    public void bindAlertType ( AlertType forItem )
    {
        AlertCategory category = AlertCategory.forCategory( forItem );
        labelView.setText( category.label );
    }


    @Override
    public void onFinishInflate ()
    {
        super.onFinishInflate();

        labelView = (TextView) findViewById( R.id.label );

        StringUtils.applyTextColor( ResourceProvider.instance, R.string.alias_io_form_label_text_color_txt, labelView );
    }
}
