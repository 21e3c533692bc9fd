/*
 * Builds the service tab: it inflates the layout, titles the top bar and sends taps on ten tiles
 * to one click handler. Payment and tickets open native screens, news and booking open a web
 * screen with a title and page address, and every other tile shows a placeholder toast.
 */
package com.welretra.ylxc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.ylxc.R;
import com.welretra.ylxc.util.Contents;
import com.welretra.ylxc.util.MenuLeft;

/**
 * 服务
 */
public class ServiceFragment extends BaseFragment implements View.OnClickListener{
	protected MenuLeft menuleft;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_service, container, false);
		// Must be set before initTopView, which reads the title string through mContext.
		mContext = getActivity();
		initTopView(v);
		initView(v);
		initValue();
		return v;
	}
	
	private void initView(View v){
		v.findViewById(R.id.ll_tickets).setOnClickListener(this);
		v.findViewById(R.id.ll_specialist).setOnClickListener(this);
		v.findViewById(R.id.ll_news).setOnClickListener(this);
		v.findViewById(R.id.ll_jiaofei).setOnClickListener(this);
		v.findViewById(R.id.ll_BalanceInquiry).setOnClickListener(this);
		v.findViewById(R.id.ll_VillageTheatre).setOnClickListener(this);
		v.findViewById(R.id.ll_TrafficViolation).setOnClickListener(this);
		v.findViewById(R.id.ll_Insurance).setOnClickListener(this);
		v.findViewById(R.id.ll_LegalAdvisor).setOnClickListener(this);
		v.findViewById(R.id.ll_RuralCreditPaymentService).setOnClickListener(this);
	}
	
	private void initValue(){
		menuleft = MenuLeft.getInstance();
	}
	
	@Override
	protected void initTopView(View v){
		super.initTopView(v);
		setTopViewTitle(mContext.getString(R.string.tab_service));
	}
	 @Override
	public void onClick(View v) {
		 // Six of the ten registered tiles have no case here, so they fall through to the default
		 // toast.
		 switch (v.getId()) {
		 	case R.id.ll_jiaofei:
	    		turnToActivity(PaymentActivity.class);
				break;
	    	case R.id.ll_tickets:
	    		turnToActivity(TicketsActivity.class);
				break;
			case R.id.ll_news: 
				Intent newsIntent=new Intent(mContext, WebActivity.class);
				// WebActivity receives the bar title and the full page address, which is
				// Contents.H5_URL followed by the page file name.
				newsIntent.putExtra("title", "农业资讯");
                newsIntent.putExtra("url", Contents.H5_URL+"countrynews.html");
				// The cast for the slide animation works because mContext came from getActivity(),
				// the hosting activity.
				mContext.startActivity(newsIntent);
				((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);	    		
				break;
			case R.id.ll_specialist:
				Intent specialistIntent=new Intent(mContext, WebActivity.class);
				specialistIntent.putExtra("title", "预约挂号");
				// Booking also passes a right-side title, which the news tile does not.
				specialistIntent.putExtra("rightTitle", "挂号规则");
                specialistIntent.putExtra("url", Contents.H5_URL+"reserve.html");
				mContext.startActivity(specialistIntent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			default:
				showToast("敬请期待");
				break;
		}
	    	
		// Runs after the switch for every tap, including the placeholder tiles.
		super.onClick(v);
	}
}
