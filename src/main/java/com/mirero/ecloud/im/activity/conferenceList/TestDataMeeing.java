/*
 * Builds hard-coded MeetingModel lists for a conference list, each grouped by day. Every group
 * opens with a header row that carries only a date-and-weekday label, followed by meeting rows
 * that repeat the same label. Both methods rebuild the shared data field from scratch and return
 * it. initFragmentData gives 1, 5 and 3 meetings under three headers (12 rows), and
 * initEndFragmentData gives 10, 10 and 30 (53 rows).
 */
package com.mirero.ecloud.im.activity.conferenceList;

import com.mirero.ecloud.model.MeetingModel;

import java.util.ArrayList;
import java.util.List;

public class TestDataMeeing {
    /**
     * Holds the list built by the latest call; each init method reassigns it instead of appending,
     * so repeated calls never accumulate rows.
     */
    private List<MeetingModel> data;
    public List<MeetingModel> initFragmentData(){
            data=new ArrayList<>();
            // A header row sets only the label, which is how it differs from the meeting rows that
            // follow it.
            MeetingModel tuesdayHead = new MeetingModel();
            tuesdayHead.setMeetingTitleHead("10-11 星期二");
            data.add(tuesdayHead);
            // Runs once, so the Tuesday group has exactly one meeting.
            for(int j=0;j<1;j++){
                MeetingModel meetingBean=new MeetingModel();
                // The Tuesday and Wednesday rows set every flag to 1 with state 1, while the
                // Friday rows use 0 and state 2, so the list shows both variants.
                meetingBean.setIsHasRead(1);
                meetingBean.setIsHaveFile(1);
                meetingBean.setIsHaveVideo(1);
                meetingBean.setIsImportantMeeting(1);
                meetingBean.setMeetingState(1);
                meetingBean.setMeetingTime("18:06");
                meetingBean.setMeetTitle("测试会议测试会议测试会议测试会议测试会议");
                // Meeting rows repeat their header's label so that they group under it.
                meetingBean.setMeetingTitleHead("10-11 星期二");
                data.add(meetingBean);
            }



            MeetingModel wednesdayHead = new MeetingModel();
            wednesdayHead.setMeetingTitleHead("10-12 星期三");
            data.add(wednesdayHead);
            // Five Wednesday meetings with the same flags as Tuesday.
            for(int j=0;j<5;j++){
                MeetingModel meetingBean=new MeetingModel();
                meetingBean.setIsHasRead(1);
                meetingBean.setIsHaveFile(1);
                meetingBean.setIsHaveVideo(1);
                meetingBean.setIsImportantMeeting(1);
                meetingBean.setMeetingState(1);
                meetingBean.setMeetingTime("17:06");
                meetingBean.setMeetTitle("测试会议测试会议测试会议测试会议测试会议");
                meetingBean.setMeetingTitleHead("10-12 星期三");
                data.add(meetingBean);
            }

            MeetingModel fridayHead = new MeetingModel();
            fridayHead.setMeetingTitleHead("10-13 星期五");
            data.add(fridayHead);
            // Three Friday meetings with flags cleared and state 2.
            for(int j=0;j<3;j++){
                MeetingModel meetingBean=new MeetingModel();
                meetingBean.setIsHasRead(0);
                meetingBean.setIsHaveFile(0);
                meetingBean.setIsHaveVideo(0);
                meetingBean.setIsImportantMeeting(0);
                meetingBean.setMeetingState(2);
                meetingBean.setMeetingTime("19:06");
                meetingBean.setMeetTitle("测试会议测试会议测试会议测试会议测试会议");
                meetingBean.setMeetingTitleHead("10-13 星期五");
                data.add(meetingBean);
            }

            // Totals 3 headers + 1 + 5 + 3 meetings = 12 rows.
            return data;
    }

    /**
     * Same three-day layout as initFragmentData with larger groups, giving 3 headers + 10 + 10 +
     * 30 meetings = 53 rows.
     */
    public List<MeetingModel> initEndFragmentData(){
        data=new ArrayList<>();
        MeetingModel tuesdayHead = new MeetingModel();
        tuesdayHead.setMeetingTitleHead("10-11 星期二");
        // Header rows here explicitly carry a null time, the mark getWithHeadData uses to tell
        // header rows apart when de-duplicating.
        tuesdayHead.setMeetingTime(null);
        data.add(tuesdayHead);
        for(int j=0;j<10;j++){
            MeetingModel meetingBean=new MeetingModel();
            meetingBean.setIsHasRead(1);
            meetingBean.setIsHaveFile(1);
            meetingBean.setIsHaveVideo(1);
            meetingBean.setIsImportantMeeting(1);
            meetingBean.setMeetingState(1);
            meetingBean.setMeetingTime("18:06");
            // Appending j gives the ten Tuesday titles distinct suffixes 0 to 9.
            meetingBean.setMeetTitle("测试会测试会测试会测试会测试会测试会测试会测试会测试会测试会测试会测试会测试会测试会测试会议"+j);
            meetingBean.setMeetingTitleHead("10-11 星期二");
            data.add(meetingBean);

        }



        MeetingModel wednesdayHead = new MeetingModel();
        wednesdayHead.setMeetingTitleHead("10-12 星期三");
        wednesdayHead.setMeetingTime(null);
        data.add(wednesdayHead);
        for(int j=0;j<10;j++){
            MeetingModel meetingBean=new MeetingModel();
            meetingBean.setIsHasRead(1);
            meetingBean.setIsHaveFile(1);
            meetingBean.setIsHaveVideo(1);
            meetingBean.setIsImportantMeeting(1);
            meetingBean.setMeetingState(1);
            meetingBean.setMeetingTime("17:06");
            // Titles become "星期三测试会议0" through "星期三测试会议9".
            meetingBean.setMeetTitle("星期三测试会议"+j);
            meetingBean.setMeetingTitleHead("10-12 星期三");
            data.add(meetingBean);
        }

        MeetingModel fridayHead = new MeetingModel();
        fridayHead.setMeetingTitleHead("10-13 星期五");
        wednesdayHead.setMeetingTime(null);
        data.add(fridayHead);
        // Thirty Friday meetings, all with flags 0 and state 2.
        for(int j=0;j<30;j++){
            MeetingModel meetingBean=new MeetingModel();
            meetingBean.setIsHasRead(0);
            meetingBean.setIsHaveFile(0);
            meetingBean.setIsHaveVideo(0);
            meetingBean.setIsImportantMeeting(0);
            meetingBean.setMeetingState(2);
            meetingBean.setMeetingTime("19:06");
            meetingBean.setMeetTitle("测试会议测试会议测试会议测试会议测试会议");
            meetingBean.setMeetingTitleHead("10-13 星期五");
            data.add(meetingBean);
        }

        return data;
    }

}
