/*
 * Extends IBaseView with one call that hands over a red packet's summary, its grab list and its
 * detail, all as RedPacketDetailJsonBean types.
 */
package com.example.is.view;

import com.example.is.bean.jsonbean.RedPacketDetailJsonBean;
import com.obvalia.base.base.IBaseView;

import java.util.ArrayList;

public interface IRedPacketDetailView extends IBaseView {

    void setRpDetails(RedPacketDetailJsonBean.AllRedpacketBean  allRedpacketBean, ArrayList<RedPacketDetailJsonBean.GrabRedpacketBean> grabRedpackets,RedPacketDetailJsonBean.RedPacketDetail redPacketDetail);
}
