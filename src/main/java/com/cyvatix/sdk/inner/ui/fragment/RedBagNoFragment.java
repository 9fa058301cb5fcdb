/*
 * Shows the red-envelope placeholder screen for the case where the activity cannot be viewed yet,
 * picking its tip and role details from the type passed at creation. Callers build it through
 * newInstance, which puts the type into the fragment arguments. onCreateView inflates the layout
 * by resource name, reads that type and fills the text views, showing the role name, level and
 * server from the shared SDK context when the type is non-zero. onViewCreated then wires the rules
 * and share buttons to onClick, which opens the matching dialog.
 */
package com.cyvatix.sdk.inner.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyvatix.sdk.inner.log.Logger;
import com.cyvatix.sdk.inner.platform.PlatformManager;
import com.cyvatix.sdk.inner.ui.dialog.RulesDialog;
import com.cyvatix.sdk.inner.ui.dialog.ShareGameDialog;
import com.cyvatix.sdk.inner.utils.ResUtil;

public class RedBagNoFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private RulesDialog rulesDialog;
    private ShareGameDialog shareDialog;
    private TextView tipTextView;
    private TextView gameNameView;
    private TextView gameLevelView;


    // 0: not yet in a role; any other value: show the current role and server
    private int bagType;

    /**
     * The type goes under the "type" key of the arguments Bundle, which onCreateView reads back
     * later.
     */
    public static RedBagNoFragment newInstance(int type){
        RedBagNoFragment fragment = new RedBagNoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Looks up the numeric view id by its resource name through ResUtil against the host activity,
     * so the fragment must be attached when this is called.
     */
    protected View findViewByName(View rootView, String id) {
        return rootView.findViewById(ResUtil.getId(getActivity(), id));
    }

    private Button actRulesButton;
    private Button shareGameButton;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actRulesButton = (Button) findViewByName(view , "btn_act_rules");
        shareGameButton = (Button) findViewByName(view , "btn_share_game");
        actRulesButton.setOnClickListener(this);
        shareGameButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by identity against the two buttons stored in onViewCreated.
        if (view == actRulesButton){
            // Each dialog is built on the first click only and reused on every later click.
            if (rulesDialog == null){
                rulesDialog = new RulesDialog(getActivity());
            }

            rulesDialog.show();

        }else if (view == shareGameButton){
            if (shareDialog == null){
                shareDialog = new ShareGameDialog(getActivity());
            }

            shareDialog.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.log("RedBagNoFragment onCreateView");
        rootView = inflater.inflate(ResUtil.getLayoutId(getActivity() , "fragment_red_bag_no"), container , false);

        tipTextView = (TextView) findViewByName(rootView , "textView");

        gameNameView = (TextView) findViewByName(rootView , "tv_game_name");
        gameLevelView = (TextView) findViewByName(rootView , "tv_game_level");

        // With no arguments, bagType keeps its default of 0, so the first tip is shown.
        if (getArguments() != null){
            bagType = getArguments().getInt("type");
        }

        if (bagType == 0){
            tipTextView.setText("请进入角色后查看红包活动");
        }else {
            tipTextView.setText("请进入最新区服后查看红包活动");

            String gameName = PlatformManager.getInstance().getSdkContext().extraData.getRoleName();
            String gameLevel = PlatformManager.getInstance().getSdkContext().extraData.getRoleLV();
            String gameServer = PlatformManager.getInstance().getSdkContext().extraData.getServerName();

            gameNameView.setText(gameName);
            // For level "30" and server "S1", this shows "30级  S1".
            gameLevelView.setText(gameLevel + "级" + "  "+gameServer);
        }
        return rootView;
    }
}
