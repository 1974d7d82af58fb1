/*
 * Collects the first choices of an event post: the kind of event, who to hang out with, and who
 * pays the bill. Taps on the event and people icons go through the one onClick, which records a
 * string label and repaints its icon group so that a single icon stands out. The bill choice is
 * read from the radio buttons only when Next is pressed. postEvent then puts the three labels and
 * the stored user id into a new PostEventModel. That model is held by MainApplication, where the
 * later fragments read and extend it, and postEvent then swaps in SetEventTimeFragment.
 */
package com.lanrara.dac.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.lanrara.dac.R;
import com.lanrara.dac.model.PostEventModel;
import com.lanrara.dac.utils.MainApplication;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.pixplicity.easyprefs.library.Prefs;

public class SetEventDetailsFragment extends Fragment implements View.OnClickListener {

    private ImageButton ivBtnBack;
    private RadioButton radioButtonMe, radioButtonUs;
    private Button btnEventDetailsNext;
    /**
     * Cached in initView and used as the context for every color lookup in onClick.
     */
    private Activity activity;
    private ImageView ivCoffeeEvent, ivDrinkEvent, ivDinnerEvent, ivOhterEvent;
    private ImageView ivFemale, ivGroup, ivMale;
    /**
     * These defaults must match the highlights that initView draws (coffee tinted, male icon red,
     * Me radio tinted), since a user who taps nothing posts exactly these values.
     */
    private String strEvent = "Coffee", strHangOut = "Male", strBillPay = "Me";
    private FloatingActionButton fabPostEvent;
    private FirebaseDatabase database;
    private DatabaseReference databaseReference;


    static {
        // Runs once when the class loads and applies to the whole app, so that AppCompat views can
        // use vector drawable resources on platform versions before API 21.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_set_event_details, container, false);
        initView(view);
        // Must follow initView, since the listeners it sets go on ivBtnBack and
        // btnEventDetailsNext, which initView looks up.
        registerEvent();
        return view;
    }

    private void initView(View view) {
        ivBtnBack = (ImageButton) view.findViewById(R.id.imgBtnBack);
        btnEventDetailsNext = (Button) view.findViewById(R.id.btnEventDetailsNext);
        activity = getActivity();

        radioButtonMe = (RadioButton) view.findViewById(R.id.radioMe);
        radioButtonUs = (RadioButton) view.findViewById(R.id.radioUs);
        // Radio clicks reach onClick but fall to its default branch. The Me/Us choice is read from
        // radioButtonMe only when Next is pressed.
        radioButtonUs.setOnClickListener(this);
        radioButtonMe.setOnClickListener(this);

        //Event type image view
        ivCoffeeEvent = (ImageView) view.findViewById(R.id.ivCoffeeEvent);
        ivDinnerEvent = (ImageView) view.findViewById(R.id.ivDinnerEvent);
        ivDrinkEvent = (ImageView) view.findViewById(R.id.ivDrinkEvent);
        ivOhterEvent = (ImageView) view.findViewById(R.id.ivOtherEvent);
        ivCoffeeEvent.setOnClickListener(this);
        ivOhterEvent.setOnClickListener(this);
        ivDinnerEvent.setOnClickListener(this);
        ivDrinkEvent.setOnClickListener(this);

        //People preference
        ivMale = (ImageView) view.findViewById(R.id.ivMale);
        ivFemale = (ImageView) view.findViewById(R.id.ivFemale);
        ivGroup = (ImageView) view.findViewById(R.id.ivGroup);
        ivMale.setOnClickListener(this);
        ivFemale.setOnClickListener(this);
        ivGroup.setOnClickListener(this);

        // The starting highlight for the event group and the people group, matching the default
        // strEvent "Coffee" and strHangOut "Male".
        ivCoffeeEvent.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        ivMale.setImageResource(R.drawable.ic_male_red);

        // setBackgroundTintList exists only from API 21 (Lollipop), so older devices keep the
        // radio button's default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            radioButtonMe.setBackgroundTintList(getActivity().getResources().getColorStateList(R.color.colorPrimary));
        }
    }

    private void registerEvent() {
        ivBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity, which leaves the whole posting flow rather than only
                // this step.
                getActivity().finish();
            }
        });

        btnEventDetailsNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any state other than Me checked gives "Us", including the case where neither
                // button is checked.
                if (radioButtonMe.isChecked())
                    strBillPay = "Me";
                else
                    strBillPay = "Us";

                postEvent();
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Each case sets the label and then repaints every member of its group, so exactly one
        // icon looks selected. For example, tapping the drink icon tints it colorPrimary and sets
        // coffee, dinner and other to black.
        switch (v.getId()) {

            //Event type identifier
            case R.id.ivCoffeeEvent:
                strEvent = "Coffee";

                ivCoffeeEvent.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                ivDrinkEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);
                ivDinnerEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);
                ivOhterEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);

                break;

            case R.id.ivDrinkEvent:
                strEvent = "Drink";

                ivCoffeeEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);
                ivDrinkEvent.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                ivDinnerEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);
                ivOhterEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);

                break;
            case R.id.ivDinnerEvent:
                // The dinner icon stores the label "Food", not "Dinner", so that is the value
                // later steps receive.
                strEvent = "Food";

                ivCoffeeEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);
                ivDrinkEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);
                ivDinnerEvent.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                ivOhterEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);

                break;

            case R.id.ivOtherEvent:
                strEvent = "Other";

                ivCoffeeEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);
                ivDrinkEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);
                ivDinnerEvent.setColorFilter(ContextCompat.getColor(activity, R.color.black), PorterDuff.Mode.SRC_IN);
                ivOhterEvent.setColorFilter(ContextCompat.getColor(activity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

                break;


            //People preference identifier
            case R.id.ivMale:
                // The people group shows its selection by swapping between plain and red drawables
                // rather than by a color filter.
                strHangOut = "Male";

                ivMale.setImageResource(R.drawable.ic_male_red);
                ivFemale.setImageResource(R.drawable.ic_female);
                ivGroup.setImageResource(R.drawable.ic_group);
                break;
            case R.id.ivFemale:
                strHangOut = "Female";

                ivMale.setImageResource(R.drawable.ic_male);
                ivFemale.setImageResource(R.drawable.ic_female_red);
                ivGroup.setImageResource(R.drawable.ic_group);
                break;
            case R.id.ivGroup:
                strHangOut = "Group";

                ivMale.setImageResource(R.drawable.ic_male);
                ivFemale.setImageResource(R.drawable.ic_female);
                ivGroup.setImageResource(R.drawable.ic_group_red);
                break;
            default:
                break;
        }

    }

    private void postEvent() {

        // A new model is built on each press of Next. After coming back to this step, pressing
        // Next replaces the shared model and drops any fields that later steps had set on the old
        // one.
        PostEventModel postEventModel = new PostEventModel();
        MainApplication mainApplication = MainApplication.getInstance();

        postEventModel.setEvent_type(strEvent);
        postEventModel.setEvent_hangout(strHangOut);
        postEventModel.setEvent_bill(strBillPay);
        // Stores null when no "user_id" preference has been saved.
        postEventModel.setEvent_user_id(Prefs.getString("user_id", null));
        // Must be stored before the transaction below, because SetEventTimeFragment fetches this
        // model from MainApplication when Continue is pressed. Adding that step to the back stack
        // is what lets its back button return here.
        mainApplication.setPostEventModel(postEventModel);

        //Launch fragment for post event
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.postEventActivity, new SetEventTimeFragment(), "event_time")
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .addToBackStack("event_time")
                .commit();

    }
}
