/*
 * Builds a row of navigation views from a FacetedNavigationConfig passed in the arguments: a
 * search field that takes the remaining width and fixed-size image buttons. The created views are
 * handed out through two BehaviorSubjects, so callers can ask for them before or after
 * onCreateView. searchViewObservable and imageAt each give one value and then complete.
 * onDestroyView pushes null into both subjects and onDestroy completes them, so a later request
 * yields null, an error or nothing.
 */
package app.cards;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.dortevik.pioneer.R;

import app.parcel.TypedParcelableCreator;
import app.res.Analytics;

import com.trello.rxlifecycle.components.support.RxFragment;

import errors.EnumCaseError;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FacetedNavigationFragment
        extends RxFragment {

    /**
     * Receives null when the view is destroyed, so subscribers must handle a null search view.
     */
    public final BehaviorSubject<SearchView> searchViewSubject = BehaviorSubject.create();
    /**
     * Holds an unmodifiable list of the button image views in config order, or null after
     * onDestroyView.
     */
    public final BehaviorSubject<List<ImageView>> imageViewsSubject = BehaviorSubject.create();

    /**
     * The framework needs a public no-argument constructor to recreate the fragment; callers use
     * newInstance so the configuration argument is set.
     */
    @Deprecated
    public FacetedNavigationFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(
                R.layout.faceted_navigation_ui,
                container,
                false
        );

        // Without the arguments set by newInstance, getArguments() returns null and this line
        // throws.
        FacetedNavigationConfig config = getArguments().getParcelable(
                "com.dortevik.intent.extra.ARG_CONFIGURATION"
        );

        // A margin of 4 dp on each side, converted to pixels for the current screen.
        int padding = (int) Analytics.dpToPx(4);
        List<ImageView> facetedImages = new LinkedList<>();

        for (Facet facet : config.facets) {
            // Width 0 with weight 0 is only a starting point; each facet case below sets either
            // the weight or the width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0
            );

            params.setMarginStart(padding);
            params.setMarginEnd(padding);

            View view;

            switch (facet) {
                case SEARCH_BAR:
                    view = new SearchView(root.getContext());
                    // Published as soon as it is created, before it is added to the layout.
                    searchViewSubject.onNext((SearchView) view);
                    // Weight 1 lets the search field take the width left over after the buttons.
                    params.weight = 1;
                    break;

                case BUTTON:
                    view = new ImageView(root.getContext());
                    view.setMinimumHeight(
                            getResources().getDimensionPixelSize(R.dimen.io_form_icon_height)
                    );
                    view.setMinimumWidth(
                            getResources().getDimensionPixelSize(R.dimen.io_form_icon_width)
                    );
                    ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Buttons are collected in config order, so imageAt(i) is the i-th BUTTON
                    // facet; e.g. for [BUTTON, SEARCH_BAR, BUTTON], imageAt(1) is the third view
                    // in the row.
                    facetedImages.add((ImageView) view);
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    break;

                default:
                    // Catches values added to Facet without a case here.
                    throw new EnumCaseError(facet);
            }

            view.setLayoutParams(params);
            root.addView(view);
        }

        // Published once after the loop, so the list holds every button; a config without buttons
        // publishes an empty list.
        imageViewsSubject.onNext(Collections.unmodifiableList(facetedImages));

        return root;
    }

    public static FacetedNavigationFragment newInstance(FacetedNavigationConfig config) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("com.dortevik.intent.extra.ARG_CONFIGURATION", config);
        FacetedNavigationFragment fragment = new FacetedNavigationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Takes the latest list. An index out of range ends in an IndexOutOfBoundsException error, and
     * after onDestroyView the null list ends in a NullPointerException error.
     */
    public Observable<ImageView> imageAt(
            int index
    ) {
        return imageViewsSubject.asObservable().take(1).map(new Func1() {
            @Override
            public Object call(Object imageViews) {
                return (ImageView) ((List) imageViews).get(index);
            }
        });
    }

    public Observable<SearchView> searchViewObservable() {
        // Waits until a search view is published; with no search facet nothing is published until
        // onDestroyView pushes null.
        return searchViewSubject.asObservable().take(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A completed BehaviorSubject gives later subscribers only completion, so imageAt and
        // searchViewObservable then emit nothing.
        searchViewSubject.onCompleted();
        imageViewsSubject.onCompleted();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the destroyed views so the subjects do not keep them alive.
        searchViewSubject.onNext((SearchView) null);
        imageViewsSubject.onNext((List<ImageView>) null);
    }

    public static final class FacetedNavigationConfig
            implements Parcelable {

        /**
         * Rebuilds a config from a parcel written by writeToParcel.
         */
        @SuppressWarnings("unchecked")
        public static final Creator<FacetedNavigationConfig> CREATOR = new
                TypedParcelableCreator(
                        FacetedNavigationConfig.class) {
                    @Override
                    public Object createFromParcel(
                            Parcel source,
                            ClassLoader classLoader) {
                        return new FacetedNavigationConfig(source);
                    }
                };

        public final List<Facet> facets;

        public FacetedNavigationConfig() {
            // LinkedList is Serializable, which writeToParcel relies on when it casts the list.
            facets = new LinkedList<>();
        }

        public FacetedNavigationConfig(Parcel parcel) {
            // Reads back the list that writeToParcel wrote as one serialized object.
            facets = (List<Facet>) parcel.readSerializable();
        }

        public FacetedNavigationConfig addFacet(
                Facet facet) {
            // Only the search facet is limited to one; buttons can be added any number of times.
            // Returns this so calls can be chained.
            if (facet == Facet.SEARCH_BAR && facets.contains(facet)) {
                throw new IllegalArgumentException(
                        "cannot add search facet to configuration multiple times");
            }

            facets.add(facet);
            return this;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written to the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable((Serializable) facets);
        }
    }

    public enum Facet {
        SEARCH_BAR,

        BUTTON,

    }
}
