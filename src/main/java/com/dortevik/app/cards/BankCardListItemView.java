/*
 * Shows one bank card as a list item: its image with a loading spinner, number, expiration row,
 * holder row and an overflow menu button. The constructor inflates the layout and caches the child
 * views. While the view is attached, RxBinding text streams hide the expiration and holder rows
 * unless both the label and the value are non-empty, and detaching clears those subscriptions.
 * CardViewBinder applies colors, labels and the menu listener, and its bind method copies a
 * BankCard's fields into the view and either shows a ready image or starts a CardImageLoadTask.
 * ExtendedMenuClickListener builds a popup on each click, and CardExtendedMenu fills it from the
 * card supplied at that moment.
 */
package com.dortevik.app.cards;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;
import com.dortevik.pioneer.R;

import com.jakewharton.rxbinding.view.RxView;
import com.jakewharton.rxbinding.widget.RxTextView;

import app.res.Analytics;
import app.alerts.AlertType;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.alerts.ui.AlertCategory;
import app.cards.BankCard;
import app.cards.CardImageLoadTask;
import app.cards.TitledCardControl;

import rx.subjects.Subject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public final class BankCardListItemView extends CardView {
   public final ImageView cardImage;
   public final ProgressBar cardImageProgress;
   public final ImageView extendedMenuButton;
   public final TextView cardNumber;
   public final TextView expirationLabel;
   public final TextView expiration;
   public final TextView holderLabel;
   public final TextView cardHolder;
   /**
    * Loads an image into the menu button by alias id; only setExtendedMenuTint uses it.
    */
   public final DrawableLoader menuTinter = new DrawableLoader();
   /**
    * Holds the row-visibility subscriptions made in onAttachedToWindow; clear() in
    * onDetachedFromWindow keeps it usable, so a view that is detached and attached again
    * subscribes afresh.
    */
   public final CompositeSubscription subscriptions = new CompositeSubscription();
   
   @Override
   public void onAttachedToWindow() {
      super.onAttachedToWindow();
      // A label/value row is only shown while both of its texts are non-empty
      Func2 bothNotEmpty = new Func2<CharSequence, CharSequence, Boolean>() {
         @Override
         public Boolean call(CharSequence first, CharSequence second) {
            boolean notEmpty;
            if(!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second)) {
               notEmpty = true;
            } else {
               notEmpty = false;
            }
            return Boolean.valueOf(notEmpty);
         }
      };
      final ViewGroup expirationContainer = (ViewGroup)this.findViewById(R.id.cardExpirationContainer);
      CompositeSubscription expirationSubscriptions = this.subscriptions;
      // combineLatest emits only once both text streams have emitted, and textChanges emits the
      // current text on subscribe, so visibility is set at once. Example: label "Expire Date" with
      // value "" gives false, and the container becomes GONE (the 8 passed to RxView.visibility
      // for false).
      Observable expirationVisible = Observable.combineLatest(RxTextView.textChanges(this.expirationLabel), RxTextView.textChanges(this.expiration), bothNotEmpty);
      expirationSubscriptions.add(expirationVisible.subscribe(RxView.visibility(expirationContainer, 8)));
      ViewGroup holderContainer = (ViewGroup)this.findViewById(R.id.cardHolderContainer);
      CompositeSubscription holderSubscriptions = this.subscriptions;
      Observable holderVisible = Observable.combineLatest(RxTextView.textChanges(this.holderLabel), RxTextView.textChanges(this.cardHolder), bothNotEmpty);
      holderSubscriptions.add(holderVisible.subscribe(RxView.visibility(holderContainer, 8)));
   }
   
   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Unsubscribes the text watchers so a detached view stops toggling rows, and leaves the
      // composite open for the next attach.
      this.subscriptions.clear();
   }
   
   public BankCardListItemView(Context context) {
      this(context, (AttributeSet)null);
   }
   
   public BankCardListItemView(Context context, AttributeSet attrs) {
      super(context, attrs);
      // Attaching to root makes the inflated views children of this CardView, so the lookups below
      // resolve; each row's texts are found inside the same containers that onAttachedToWindow
      // shows and hides.
      LayoutInflater.from(context).inflate(R.layout.cards_card_view_list_item, this, true);
      ImageView image = (ImageView)this.findViewById(R.id.cardImage);
      this.cardImage = image;
      ProgressBar progress = (ProgressBar)this.findViewById(R.id.cardImage_progress);
      this.cardImageProgress = progress;
      ImageView menuButton = (ImageView)this.findViewById(R.id.extendedMenu);
      this.extendedMenuButton = menuButton;
      TextView number = (TextView)this.findViewById(R.id.cardNumber);
      this.cardNumber = number;
      ViewGroup expirationContainer = (ViewGroup)this.findViewById(R.id.cardExpirationContainer);
      TextView expirationLabelView = (TextView)expirationContainer.findViewById(R.id.cardExpirationLabel);
      this.expirationLabel = expirationLabelView;
      TextView expirationView = (TextView)expirationContainer.findViewById(R.id.cardExpiration);
      this.expiration = expirationView;
      ViewGroup holderContainer = (ViewGroup)this.findViewById(R.id.cardHolderContainer);
      TextView holderLabelView = (TextView)holderContainer.findViewById(R.id.cardHolderLabel);
      this.holderLabel = holderLabelView;
      TextView holderView = (TextView)holderContainer.findViewById(R.id.cardHolder);
      this.cardHolder = holderView;
   }
   
   public void setCardHolder(CharSequence text) {
      this.cardHolder.setText(text);
   }
   
   public void setCardImage(Drawable drawable) {
      this.cardImage.setImageDrawable(drawable);
   }
   
   public void setCardNumber(CharSequence text) {
      this.cardNumber.setText(text);
   }
   
   public void setExpiration(CharSequence text) {
      this.expiration.setText(text);
   }
   
   public void setExpirationLabel(CharSequence text) {
      this.expirationLabel.setText(text);
   }
   
   public void setHolderLabel(CharSequence text) {
      this.holderLabel.setText(text);
   }
   
   public void setLabelTextColor(int color) {
      this.expirationLabel.setTextColor(color);
      this.holderLabel.setTextColor(color);
   }
   
   public void setValueTextColor(int color) {
      this.cardNumber.setTextColor(color);
      this.expiration.setTextColor(color);
      this.cardHolder.setTextColor(color);
   }
   
   /**
    * Delegates to menuTinter, which loads the image for the given alias id into the menu button.
    */
   public void setExtendedMenuTint(int imageAliasId) {
      this.menuTinter.loadImageById(this.extendedMenuButton, imageAliasId);
   }
   
   public void setExtendedMenuListener(BankCardListItemView.ExtendedMenuClickListener listener) {
      // Replaces any earlier click listener on the button.
      this.extendedMenuButton.setOnClickListener(listener);
   }
   
   public ImageView getCardImage() {
      return this.cardImage;
   }
   
   public ProgressBar getCardImageProgress() {
      return this.cardImageProgress;
   }
   
   /**
    * Reads the card from cardSupplier each time the menu is filled, so the items reflect the card
    * current at click time; the status item hands that card to cardSubject for its subscribers.
    */
   public static class CardExtendedMenu extends BankCardListItemView.ExtendedMenuClickListener {
      public final Subject<BankCard, BankCard> cardSubject;
      public final Func0<BankCard> cardSupplier;
      
      @Override
      public void populateMenu(final Context context, Menu menu) {
         final BankCard card = this.cardSupplier.call();
         ResourceProvider resources = ResourceProvider.instance;
         // Item id -1; the title uses the enabled text when card.enabled is true and the disabled
         // text otherwise. A click emits the card and returns true to consume it.
         menu.add(0, -1, 0, resources.getText(card.enabled
               ? R.string.alias_cards_toggle_status_menu_item_enabled_txt
               : R.string.alias_cards_toggle_status_menu_item_disabled_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
               CardExtendedMenu.this.cardSubject.onNext(card);
               return true;
            }
         });
         // Counts the controls so each item's listener captures its own position in a final copy.
         // Example: three controls open details with indices 0, 1 and 2.
         int index = 0;

         for(final TitledCardControl control : card.controls) {
            final int controlIndex = index;
            // The item id is the control type's hashCode, so controls of the same type share an
            // id; each item still has its own listener.
            menu.add(0, control.type.hashCode(), 0, control.title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
               @Override
               public boolean onMenuItemClick(MenuItem item) {
                  // Built from the card's type and the control's position, then started with the
                  // context passed to populateMenu.
                  Intent intent = BankCardControlGroupDetailsUi.createIntent(card.type, controlIndex);
                  context.startActivity(intent);
                  return true;
               }
            });
            index = controlIndex + 1;
         }

         // The alerts item (id -2) is added only when CARD is among the enabled alert categories;
         // its intent receives card.expiration.
         if(AlertCategory.getEnabledCategories().contains(AlertType.CARD)) {
            menu.add(0, -2, 0, resources.getText(R.string.alias_cards_link_card_alerts_txt)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
               @Override
               public boolean onMenuItemClick(MenuItem item) {
                  Context menuContext = context;
                  Intent intent = AlertGroupsDisplayActivity.createIntent(menuContext, card.expiration);
                  menuContext.startActivity(intent);
                  return true;
               }
            });
         }
      }
      
      public CardExtendedMenu(Subject<BankCard, BankCard> cardSubject, Func0<BankCard> cardSupplier) {
         this.cardSubject = cardSubject;
         this.cardSupplier = cardSupplier;
      }
   }
   
   /**
    * Every click builds a new PopupMenu and fills it again, so menu contents are never reused.
    */
   public abstract static class ExtendedMenuClickListener implements OnClickListener {
      public abstract void populateMenu(Context context, Menu menu);
      
      /**
       * Final, so subclasses change only the menu contents; an analytics event is logged, then the
       * popup is anchored to the clicked view with CENTER gravity, filled and shown.
       */
      @Override
      public final void onClick(View view) {
         Analytics.getReporter().logLevel(1914);
         PopupMenu popup = new PopupMenu(view.getContext(), view, Gravity.CENTER);
         Context context = view.getContext();
         Menu menu = popup.getMenu();
         this.populateMenu(context, menu);
         popup.show();
      }
   }
   
   /**
    * Pairs one item view with the last card bound to it; bind resets the holder text and image
    * state, which lets the same view be bound to another card.
    */
   public static final class CardViewBinder {
      public final BankCardListItemView view;
      public BankCard card;
      
      public void applyTheme(ResourceProvider resources, BankCardListItemView.CardExtendedMenu menuListener) {
         // Both colors are looked up through ResourceProvider by alias string ids.
         int labelColor = resources.getColor(R.string.alias_io_form_label_text_color_txt);
         int valueColor = resources.getColor(R.string.alias_io_form_value_text_color_txt);
         BankCardListItemView itemView = this.view;
         itemView.setLabelTextColor(labelColor);
         itemView.setValueTextColor(valueColor);
         // Both labels are fixed non-empty strings, so each row's visibility then depends only on
         // its value text.
         this.view.setExpirationLabel("Expire Date");
         this.view.setHolderLabel("Cardholder Name");
         itemView.setExtendedMenuTint(R.string.alias_history_item_extended_menu_button_img);
         itemView.setExtendedMenuListener(menuListener);
      }
      
      public void bind(BankCard card) {
         this.card = card;
         BankCardListItemView numberView = this.view;
         // The number row shows card.title and the expiration row shows card.alias.
         String number = this.card.title;
         numberView.setCardNumber(number);
         BankCardListItemView expirationView = this.view;
         String expirationText = this.card.alias;
         expirationView.setExpiration(expirationText);
         Observable holders = Observable.from(this.card.holders);
         // setCardHolder runs only from here. If no holder reaches it, the holder text stays
         // empty.
         Action1 showHolder = new Action1<String>() {
            @Override
            public void call(String holder) {
               CardViewBinder.this.view.setCardHolder(holder);
            }
         };
         // Resetting first matters when the view is reused: with an empty holders list take(1)
         // emits nothing, and without this the previous card's holder and a visible holder row
         // would remain.
         this.view.setCardHolder("");
         // Only the first holder is shown; later ones are ignored.
         holders.take(1).subscribe(showHolder);
         // A ready image needs both frontImage and backImage. Enabled cards show the front and
         // disabled ones the back; for example, enabled=false shows backImage. The spinner is
         // hidden in both cases.
         if(card.frontImage != null && card.backImage != null) {
            this.view.cardImageProgress.setVisibility(View.GONE);
            boolean enabled = this.card.enabled;
            Drawable image;
            if(enabled) {
               image = card.frontImage;
            } else {
               image = card.backImage;
            }

            BankCardListItemView imageView = this.view;
            imageView.setCardImage(image);
         } else {
            // Clears the previous image and shows the spinner before loading, so a reused view
            // does not display the last card's picture while the task runs.
            BankCardListItemView clearedView = this.view;
            clearedView.getCardImage().setImageDrawable((Drawable)null);
            BankCardListItemView loadingView = this.view;
            ProgressBar progress = loadingView.getCardImageProgress();
            loadingView.cardImageProgress.setVisibility(View.VISIBLE);
            BankCard loadingCard = this.card;
            BankCardListItemView targetView = this.view;
            CardImageLoadTask loadTask = new CardImageLoadTask(loadingCard, targetView.getCardImage(), progress);
            BankCard[] noCards = new BankCard[0];
            // The task gets the card, image view and spinner through its constructor; execute is
            // passed an empty BankCard array.
            loadTask.execute(noCards);
         }
      }
      
      public CardViewBinder(BankCardListItemView view) {
         this.view = view;
      }
   }
}
