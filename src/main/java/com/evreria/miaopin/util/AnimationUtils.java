/*
 * Builds the app's popup and dialog views by inflating a layout and wiring the caller's single
 * OnClickListener onto its controls, and supplies four horizontal slide animations. Every view
 * builder returns null unless both the context and the listener are non-null, so callers must
 * check the result before showing it. Because one listener serves several controls, the caller
 * tells clicks apart by the view it receives. The animations all move exactly one screen width, as
 * reported by AppUtil.getScreenWidth, over 500 ms, and differ only in their start and end offsets.
 */
package com.evreria.miaopin.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evreria.miaopin.R;
import com.evreria.miaopin.log.IJYBLog;
import com.evreria.miaopin.log.JYBLogFactory;

public class AnimationUtils {

  private static final IJYBLog logger = JYBLogFactory.getLogger(AnimationUtils.class.getSimpleName());
  /**
   * 聊天界面图片选择相关View
   *
   * @param context
   * @param title
   * @param l
   * @return
   */
  public static View popupSelectPicMode(Context context, String title, OnClickListener l) {
    View view = null;
    // Both arguments are required; with either one null nothing is inflated and null is returned.
    if (context != null && l != null) {
      view = View.inflate(context, R.layout.select_picture_mode, null);
      ((TextView) view.findViewById(R.id.tv_title)).setText("选择图片");
      TextView cancel = (TextView) view.findViewById(R.id.cancel_new);
      // Cancel, take-photo and pick-photo all share l, so its onClick must branch on the view it
      // is given.
      cancel.setOnClickListener(l);
      ImageView takephoto = (ImageView) view.findViewById(R.id.takephoto_new);
      takephoto.setOnClickListener(l);
      ImageView selectimg = (ImageView) view.findViewById(R.id.selectphoto_new);
      selectimg.setOnClickListener(l);
    }
    return view;
  }
  /**
   * 评价模板文字编辑View，输入为空时添加按钮不可用
   * @param context
   * @param l
   * @return
   */
  public static  View templateTextEditMode(final Context context,OnClickListener l){
    View  view = null;
    if(context!= null && l != null) {
      view = View.inflate(context, R.layout.evaluation_template_text_edit, null);
      Button   cancelBtn = (Button) view.findViewById(R.id.evaluation_template_textdit_cancelbtn);
      cancelBtn.setOnClickListener(l);
      final   Button   addTextBtn = (Button) view.findViewById(R.id.evaluation_template_textdit_addtextbtn);
      addTextBtn.setOnClickListener(l);
        // The add button starts disabled and gray because the input starts empty; the watcher
        // below resets this state after every edit.
        addTextBtn.setEnabled(false);
        addTextBtn.setTextColor(context.getResources().getColor(R.color.gray));

      // Declared final so the anonymous TextWatcher can read it.
      final   EditText  inputEditText = (EditText) view.findViewById(R.id.evaluation_template_textdit_input);
      inputEditText.addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Only this callback acts, since it runs after the edit is applied and the full text can
        // be checked.
        @Override
        public void afterTextChanged(Editable s) {
          // Trimming makes blank input count as empty: three spaces keep the button disabled and
          // gray, while " a " enables it and turns it green.
          if(!TextUtils.isEmpty(inputEditText.getText().toString().trim()))
          {
            addTextBtn.setEnabled(true);
              addTextBtn.setTextColor(context.getResources().getColor(R.color.green_text_color));
          }
          else
          {
            addTextBtn.setEnabled(false);
            addTextBtn.setTextColor(context.getResources().getColor(R.color.gray));
          }



        }
      });


    }

    return  view;
  }
  /**
   * @param context
   * @param l
   * @param authStatus
   * @param address
   * @return
   */
  public static  View userCenterDialog(Context context,OnClickListener l,int authStatus,String address){
    // Fills a dialog with two status rows, delivery address and identity verification, each with
    // an icon, a status text and an action button bound to l; the close icon is bound to l as
    // well.
    View  view = null;
    if(context!= null && l != null) {
      view = View.inflate(context, R.layout.user_center_dialog_view, null);
      ImageView  closeIV = (ImageView) view.findViewById(R.id.uc_dialog_close_iv);
      closeIV.setOnClickListener(l);
      ImageView  addressIV = (ImageView) view.findViewById(R.id.uc_dialog_address_iv);
      ImageView  authIV = (ImageView) view.findViewById(R.id.uc_dialog_auth_iv);
      TextView  addStatusTV = (TextView) view.findViewById(R.id.uc_dialog_address_status_text);
      TextView  authStatusTV = (TextView) view.findViewById(R.id.uc_dialog_auth_status_text);
      TextView  addTipsTV = (TextView) view.findViewById(R.id.uc_dialog_address_tips_text);
      TextView  authTipsTV = (TextView) view.findViewById(R.id.uc_dialog_auth_tips_text);
      Button  addressBtn = (Button) view.findViewById(R.id.uc_address_status_btn);
      addressBtn.setOnClickListener(l);
      Button  authBtn = (Button) view.findViewById(R.id.uc_auth_status_btn);
      View  authBtnView = view.findViewById(R.id.view);
      authBtn.setOnClickListener(l);
      // TextUtils.isEmpty treats null and "" alike, so a missing address takes the else branch and
      // shows the prompt text instead.
      if(!TextUtils.isEmpty(address)){
        addressIV.setImageResource(R.drawable.usercenter_right_icon);
        addStatusTV.setText("已填写收货地址");
        // The address itself is shown in the tips row.
        addTipsTV.setText(address);
        addressBtn.setText("修改收货地址");
      }else{
        addressIV.setImageResource(R.drawable.usercenter_del_icon);
        addStatusTV.setText("未填写收货地址");
        addTipsTV.setText("妙品会将商品快递到此地址");
        addressBtn.setText("填写收货地址");
      }
     //AuthenticationStatus=0、3:未实名认证;1:正在审核认证信息;2:已实名认证
      if(authStatus == 0 || authStatus == 3){
        authIV.setImageResource(R.drawable.usercenter_del_icon);
        authStatusTV.setText("未实名认证");
        authBtn.setText("认证身份信息");
      }else if(authStatus == 1){
        authIV.setImageResource(R.drawable.usercenter_problem_icon);
        authStatusTV.setText("正在审核认证信息");
        // While under review or once verified the button is GONE, so it takes no space; for 0 and
        // 3 it stays visible, labeled to start verification.
        authBtn.setVisibility(View.GONE);
      }else if(authStatus == 2){
        authIV.setImageResource(R.drawable.usercenter_right_icon);
        authStatusTV.setText("已实名认证");
        authBtn.setVisibility(View.GONE);
      }

    }
    return view;

  }

  /**
   * @param context
   * @param l
   * @return
   */
  public static  View bindJYBAccountDialog(Context context,OnClickListener l){
    View  view = null;
    if(context!= null && l != null) {
      // Only inflates the layout; l is checked for null but attached to no control here.
      view = View.inflate(context, R.layout.bind_jybaccount_dialog, null);
    }
    return view;

  }

  //view动画，左右滑动动画
  public static TranslateAnimation showViewAnimation_left() {
    // Slides a view in from the right: it starts one screen width right of its place and ends at
    // its place, so on a 1080-pixel-wide screen the X offset runs from 1080 to 0.
    TranslateAnimation mShowAction = new TranslateAnimation(AppUtil.getScreenWidth(),0,0,0);
    mShowAction.setDuration(500);
    return mShowAction;
  }

  //view动画，在0城标基础上右移动画
  public static TranslateAnimation showViewAnimation_right() {
    // Mirror of the one above: the X offset runs from minus the screen width to 0, so the view
    // enters from the left.
    TranslateAnimation mShowAction = new TranslateAnimation(-AppUtil.getScreenWidth(),0,0,0);
    mShowAction.setDuration(500);
    return mShowAction;
  }

  //view动画，在0城标基础上左移动画
  public static TranslateAnimation hideViewAnimation_right() {
    // Slides a view out to the left, from offset 0 to minus the screen width.
    TranslateAnimation mHiddenAction = new TranslateAnimation(0.0f,-AppUtil.getScreenWidth(),0,0);
    mHiddenAction.setDuration(500);
    return mHiddenAction;
  }

  //view动画，在0城标基础上右移动画
  public static TranslateAnimation hideViewAnimation_left() {
    // Slides a view out to the right, from offset 0 to plus the screen width; fill-after is not
    // set here, so the view returns to its place when the animation ends unless the caller hides
    // it.
    TranslateAnimation mHiddenAction = new TranslateAnimation(0.0f,AppUtil.getScreenWidth(),0,0);
    mHiddenAction.setDuration(500);
    return mHiddenAction;
  }


}
