package app.fenberia.batch;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.users.PaymentItem;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import app.util.StringUtils;

/**
 * Simple ViewHolder used to represent a single PaymentItem list item to limit the number of findViewById calls
 */
public class PayeeViewHolder {
	//Payee name, type, and amount
	public final TextView nameView, typeView, amountView;

	//Checkbox for enabling/disabling payee
	public final CheckBox enableCheckBox;

	//Listeners for this payee item
	public rx.subjects.PublishSubject<PaymentItem> activeListener;
	public rx.subjects.Subject<PaymentItem, PaymentItem> inactiveListener;

	/**
	 * Constructor
	 *
	 * @param view the View to use for the list row
	 */
	public PayeeViewHolder(View view) {
		// populate the local View references with subviews
		nameView = view.findViewById(R.id.name);
		typeView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_dashboard_transferssubmittedatcolor_txt,
				nameView, view, R.id.type);
		amountView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,R.string.alias_dashboard_transferssubmittedatcolor_txt,
				typeView, view, R.id.amount);
		enableCheckBox = (CheckBox) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_alerts_uservalue_text_color_txt,
				amountView, view, R.id.enable);
	}

	/**
	 * Fresh subjects on every bind. Links made for the row's previous payee stop receiving events
	 * from this one. What bind itself emits is held until the adapter links the inactive listener.
	 */
	public void bind(PaymentItem payee, boolean prenote) {
		// Initialize the active and inactive listeners
		activeListener = rx.subjects.PublishSubject.create();
		inactiveListener = rx.subjects.UnicastSubject.create();

		// Set before setChecked below. If a recycled box's state differs from payee.held, this
		// runs during binding, writes the same value back and emits.
		enableCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				payee.held = isChecked;
				inactiveListener.onNext(payee);
			}
		});

		//Payee name
		nameView.setText(payee.name);
		//credit or debit text based on payee type
		typeView.setText((payee.credit)
				? ResourceProvider.instance.getText(R.string.alias_global_creditlabel_txt)
				: ResourceProvider.instance.getText(R.string.alias_global_debitlabel_txt));

		//Amount associated with payee (formatted)
		amountView.setText(MoneyFormats.formatAmount(payee.amount));
		//Make it clickable
		amountView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activeListener.onNext(payee);
			}
		});

		//Whether or not the payee is selected
		enableCheckBox.setChecked(payee.held);
		// compareTo is used, so 0.00 counts as zero. With prenote unset, a zero-amount payee is
		// forced to selected, emitted once if it was not already, and the box is locked checked.
		if (payee.amount.compareTo(BigDecimal.ZERO) == 0 && !prenote) {
			if (!payee.held) {
				payee.held = true;
				inactiveListener.onNext(payee);
			}
			enableCheckBox.setChecked(true);
			enableCheckBox.setEnabled(false);
		} else {
			// Re-enabled here because a recycled row may have been locked by a zero-amount payee.
			enableCheckBox.setEnabled(true);
		}
	}
}
