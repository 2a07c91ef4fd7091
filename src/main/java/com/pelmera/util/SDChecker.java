/*
 * Runs a one-shot version and notice check against a server. start saves the store and app ids,
 * creates a Handler on the calling thread and launches a worker thread that downloads XML, parses
 * it into a DOM and then extracts, in order, the highest-priority notice, the source_db entry and
 * the banner list. Each result is parked in a field and signalled to the Handler by a message
 * code, and the Handler then calls the matching SDVersionCheck method on the caller's thread. A
 * normal-start message follows the parsed results, and a failed download or parse still ends in a
 * normal-start callback.
 */
package com.pelmera.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SDChecker 
{
	/**
	 * Message codes carried in Message.what; moveToHandler sends them and MyHandler branches on
	 * them.
	 */
	private static final int kVersionAlert 		= 0;
	private static final int kDatabaseAlert 	= 1;
	private static final int kBannerAlert		= 2;
	private static final int kNormalStart		= 3;
	
	/**
	 * Toast text shown when the device API level is below the server's osver_min.
	 */
	private static final String kNotSupportMsg	= "최신버전의 운영체제를 사용하셔야 모든 기능을 사용하실 수 있습니다.";
	
	private static final String kVersionCheckUrl
	= "https://www.vendor.example/mobile/version/version_chk.asp";
	
	/**
	 * Created in connectVersionValidateServer, so it is bound to the Looper of the thread that
	 * called start.
	 */
	private Handler mHandler;
	private Thread mThread;
	private Context mContext;
	private SDVersionCheck mValueCheckListener;
	
	/**
	 * Notice ids in priority order: sortNotification walks this list, so a 0004 notice is picked
	 * before 0003, then 0006, 0005 and 0002, and only the first one picked reaches the listener.
	 */
	private String[] noticeOrders = {"0004", "0003", "0006", "0005", "0002"};
	
	public String applicationID = null;
	public String storeID = null;

	/**
	 * Sent as the platform query parameter of the version check request.
	 */
	private String platform = "0003";

	public int noticeKind = 0;
	/**
	 * Result of the last needUpdate run, written on the worker thread.
	 */
	public boolean needToUpdate = false;

	/**
	 * Hand-off slots: the worker thread fills one and then sends the matching message, and
	 * MyHandler reads the field when that message arrives on the handler thread.
	 */
	private ArrayList<String> notiInfoArr = null;
    private ArrayList<String> databaseArr = null;
    private NodeList bannerNodeList = null;
	
	private SDChecker(){}
	
	public SDChecker(final Context theContext, final SDVersionCheck valueCheckListener)
	{
		this.mContext = theContext;
		this.mValueCheckListener = valueCheckListener;
	}
	
	/**
	 * Must run on a thread with a Looper, because the no-argument Handler created next binds to
	 * the current thread's Looper and throws otherwise. Each call starts a new worker thread and
	 * replaces the handler.
	 */
	public void start(final String storeID, final String applicationID)
	{
        this.storeID = storeID;
		this.applicationID = applicationID;
		this.connectVersionValidateServer();
	}
	
	
	private void connectVersionValidateServer()
	{
		this.mHandler = new MyHandler();
		this.mThread = new Thread(this.webThread);
		this.mThread.start();
	}	
	
	/**
	 * Any exception from downloading or parsing is printed and turned into a normal start, so the
	 * listener is still told to continue.
	 */
	private Runnable webThread
	= new Runnable(){
		
		public void run() 
		{
			try 
			{
				webStreaming();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				raisedNormalStart();
			}
		}
	};

	
	/**
	 * A null stream from TTPaser counts as a network error. The finally block closes the stream
	 * and disconnects whether or not parsing succeeds.
	 */
	private void webStreaming()  throws Exception
	{
		TTPaser paser = new TTPaser(this.mContext);

		InputStream is = paser.getStream(urlAtParameter());
		if(is == null)
			throw new Exception("통신오류");
		
		try
		{
			xmlParser(is);
		}
		finally
		{
			is.close();
			paser.disconnect();
		}
	}

	
	/**
	 * For applicationID A1 and storeID S1 this yields the check URL followed by
	 * ?appid=A1&store=S1&platform=0003; the values are appended as given.
	 */
	private String urlAtParameter() 
	{
		String url = "?appid=" + applicationID + "&store=" + storeID + "&platform=" + platform;
        url = kVersionCheckUrl + url;

		return url;
	}

	/**
	 * Failures in parsing and also in analysisXML, which runs inside this try, are printed and
	 * rethrown as one generic Exception, which webThread converts into a normal start.
	 */
	private void xmlParser(final InputStream inputStream) throws Exception
	{
		try
		{
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        // Refuse DOCTYPE declarations so no external entity is ever resolved
	        try
	        {
	            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        }
	        catch (ParserConfigurationException e)
	        {
	            // The platform parser does not know this feature; keep its defaults
	        }
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        
	        Document doc = db.parse(inputStream);
	        
	        this.analysisXML(doc);
		}
		catch (Exception e)
		{
			e.printStackTrace();
            throw new Exception("파싱 오류");
		}
	}
	
	
	/**
	 * Order matters: notice, database and banner messages are queued in that order, each followed
	 * by a one-second pause in moveToHandler, and the normal-start message goes last. A step is
	 * skipped when its finder returns null.
	 */
	private void analysisXML(Document root)
    {
        ArrayList<Node> nodeList = this.sortNotification(root);
        if(nodeList != null)
            this.raisedNotification(nodeList);
        
        NodeList databaseList = this.dictionaryDatabase(root);
        if(databaseList != null)
            this.raisedDatabase(databaseList);

        NodeList bannerList = this.nodeListBanner(root);
        if(bannerList != null)
            this.raisedBanner(bannerList);

        this.raisedNormalStart();
    }


    /**
     * Uses only the first node of the sorted list, the notice whose id comes earliest in
     * noticeOrders; index 0 holds its noticeid text and index 1 its message, the layout
     * checkAlertKind expects.
     */
    private void raisedNotification(final ArrayList<Node> list)
    {
        Node noti = list.get(0);
        Element noticeElement = (Element) noti;
        NodeList noticeNodeList = noticeElement.getElementsByTagName("noticeid");
        NodeList messageNodeList = noticeElement.getElementsByTagName("message");

        String noticeid = noticeNodeList.item(0).getTextContent();
        String message = messageNodeList.item(0).getTextContent();

        ArrayList<String> notiInfoArr = new ArrayList<String>();
        notiInfoArr.add(0, noticeid);
        notiInfoArr.add(1, message);

        this.moveToHandler(notiInfoArr, kVersionAlert);
    }


    private void raisedNormalStart()
    {
        this.moveToHandler(null, kNormalStart);
    }


    /**
     * Reads version and url from the first source_db element and hands them on as [version, url]
     * to sdCheckShowDatabaseInfo.
     */
    private void raisedDatabase(NodeList databaseList)
    {
        Element notice = (Element)databaseList.item(0);
        NodeList versionNodeList = notice.getElementsByTagName("version");
        NodeList urlNodeList = notice.getElementsByTagName("url");

        String version = versionNodeList.item(0).getTextContent();
        String url = urlNodeList.item(0).getTextContent();

        ArrayList<String> notiInfoArr = new ArrayList<String>();
        notiInfoArr.add(0, version);
        notiInfoArr.add(1, url);

        this.moveToHandler(notiInfoArr, kDatabaseAlert);
    }


    private void raisedBanner(NodeList bannerList)
    {
        this.moveToHandler(bannerList);
    }


    /**
     * Stores the list in the field for its kind before sending the message, so MyHandler finds it
     * when it runs; kinds other than these three send nothing. The one-second sleep happens on the
     * worker thread and spaces consecutive messages; an interruption is caught and printed.
     */
    private void moveToHandler(final ArrayList<String> arrayList, final int alertKind)
    {
        try 
        {
            if(alertKind == kVersionAlert)
            {
                this.notiInfoArr = arrayList;
                this.mHandler.sendEmptyMessage(kVersionAlert);
            }
            else if(alertKind == kDatabaseAlert)
            {
                this.databaseArr = arrayList;
                this.mHandler.sendEmptyMessage(kDatabaseAlert);
            }
            else if(alertKind == kNormalStart)
            {
                this.mHandler.sendEmptyMessage(kNormalStart);
            }
            
           Thread.sleep(1000);
        } 
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
    }


    /**
     * Banner variant: the node list is kept in bannerNodeList, signalled with kBannerAlert and
     * followed by the same one-second pause.
     */
    private void moveToHandler(NodeList bannerNodeList)
    {
        try
        {
            this.bannerNodeList = bannerNodeList;
            this.mHandler.sendEmptyMessage(kBannerAlert);

            Thread.sleep(1000);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Runs on the handler thread. The id text is parsed as a number, so "0006" becomes 6. Kind 6
     * sets the update button, isMoveMarket true and isFinish; 5 sets the update button,
     * isMoveMarket false, isChoice and a negaBtn; 4 sets isFinish with the default button; 3 and 2
     * set start. noticeMsg and posiBtn are put for every kind, and a non-numeric id throws
     * NumberFormatException here.
     */
    private void checkAlertKind(final ArrayList<String> notiInfo)
	{
        String defaultValue = "확인";
        String posiBtn = defaultValue;
		
		HashMap<String, String> infoDict = new HashMap<String, String>();

        int noticeKind = Integer.parseInt(notiInfo.get(0));
		String noticeMsg = notiInfo.get(1);

        if(noticeKind == 6)
		{
            posiBtn = "업데이트";
			infoDict.put("isMoveMarket", "true");
		}

		if(noticeKind == 5)
		{
            posiBtn = "업데이트";
			infoDict.put("isMoveMarket", "false");
		}

		infoDict.put("noticeMsg", noticeMsg);
		infoDict.put("posiBtn", posiBtn);


		if(noticeKind == 4 || noticeKind == 6)
        {
			infoDict.put("isFinish", "true");
        }
		else if(noticeKind == 5)
        {
			infoDict.put("isChoice", "true");
            infoDict.put("negaBtn", "나중에");
        }
        else if(noticeKind == 3)
        {
            infoDict.put("start", "true");
        }
        else if(noticeKind == 2)
		{
			infoDict.put("start", "true");
		}

        this.mValueCheckListener.sdCheckShowAlertNoticeInfo(infoDict);
	}


    /**
     * Returns all banner elements only when at least one exists and the first bannerid in the
     * document has text. bannerid is searched document-wide rather than inside a banner, and a
     * missing bannerid throws, which webThread turns into a normal start.
     */
    private NodeList nodeListBanner(final Document root)
    {
        NodeList bannerList = root.getElementsByTagName("banner");
        NodeList bannerItem = root.getElementsByTagName("bannerid");

        if(bannerList.getLength() == 0)
            return null;

        String bannerid = bannerItem.item(0).getTextContent();
        if(bannerid.length() == 0)
            return null;

        return bannerList;
    }


	/**
	 * Same pattern for source_db: returns null when no source_db exists or the first version
	 * element anywhere in the document is empty.
	 */
	private NodeList dictionaryDatabase(final Document root)
	{
        NodeList dbNodeList = null;
        dbNodeList = root.getElementsByTagName("source_db");

        NodeList versionItem = root.getElementsByTagName("version");
        if(dbNodeList.getLength() == 0)
            return null;

        String version = versionItem.item(0).getTextContent();
        if(version.length() == 0)
            return null;

        return dbNodeList;
	}


	/**
	 * Re-orders the candidate notices by noticeOrders, taking at most one node per id and dropping
	 * ids not in that list. For example, candidates 0002 and 0004 come out as [0004, 0002].
	 * Returns null when nothing matches.
	 */
	private ArrayList<Node> sortNotification(final Document root)
	{
		ArrayList<Node> nodeArr = this.arrayNotification(root);
        ArrayList<Node> pickupArr = new ArrayList<Node>();

        int length = noticeOrders.length;
        if(nodeArr != null)
        {
            for(int i=0; i<length; i++)
            {
                String noticeOrder = this.noticeOrders[i];
                Node node = this.lineUpNotice(noticeOrder, nodeArr);
                if(node != null)
                    pickupArr.add(node);
            }
        }

        if(pickupArr.isEmpty())
            pickupArr = null;

		return pickupArr;
	}

	
	/**
	 * Linear scan for the node whose noticeid equals the given id. When several match, the last
	 * one in document order wins, and null means none matched.
	 */
	private Node lineUpNotice(final String noticeid, final ArrayList<Node> nodeArr)
	{
        int size = nodeArr.size();
        Node pickupNode = null;
        for(int i=0; i<size; i++)
		{
			Node node = nodeArr.get(i);
			Element element = (Element) node;
	        NodeList noticeidList = element.getElementsByTagName("noticeid");
	        String noticeidValue = noticeidList.item(0).getTextContent();

	        if(noticeidValue.equals(noticeid) && noticeidValue.length() != 0)
	        {
                pickupNode = node;
	        }
		}

		return pickupNode;
	}

	/**
	 * Collects the notice elements before sorting. It returns null when there is no notice
	 * element, or when the OS is unsupported after posting a toast. needUpdate, and so the
	 * compareVersion callback, runs only when notices exist and the OS check passes.
	 */
	private ArrayList<Node> arrayNotification(final Document root)
    {
        ArrayList<Node> nodeArr = new ArrayList<Node>();
        NodeList nodeList = root.getElementsByTagName("notice");
        if(nodeList.getLength() == 0)
            return null;

        if(!this.supportOS(root))
        {
            // Shown from the main thread, as this runs on the version-check thread.
            this.mHandler.post(new Runnable() { public void run() { Toast.makeText(mContext, kNotSupportMsg, Toast.LENGTH_LONG).show(); } });
            return null;
        }

        // No update needed: the update notices 0005 and 0006 are left out, so only the other
        // notices can be shown.
        if(!this.needUpdate(root))
        {
            int length = nodeList.getLength();
            if(length != 0)
            {
                for(int i=0; i<length; i++)
                {
                    Node node = nodeList.item(i);
                    Element element = (Element) node;
                    NodeList noticeidList = element.getElementsByTagName("noticeid");
                    String noticeidValue = noticeidList.item(0).getTextContent();

                    if(noticeidValue.equals("0005") || noticeidValue.equals("0006"))
                        continue;

                    nodeArr.add(element);
                }
            }
        }
        else
        {
            // Update needed: every notice with a non-empty noticeid is kept, including the update
            // notices.
            int length = nodeList.getLength();
            if(length != 0)
            {
                for(int i=0; i<length; i++)
                {
                    Node node = nodeList.item(i);
                    Element element = (Element) node;
                    NodeList noticeidList = element.getElementsByTagName("noticeid");
                    String noticeidValue = noticeidList.item(0).getTextContent();
                    if(!noticeidValue.equals(""))
                        nodeArr.add(element);
                }
            }
        }

        if(nodeArr.size() == 0)
            nodeArr = null;

        return nodeArr;
	}
	
	
	/**
	 * Reads the first osver_min element, where empty text means there is no minimum. Otherwise the
	 * value is compared as an API level with Build.VERSION.SDK_INT, so osver_min 21 on a level-19
	 * device returns false. A missing or non-numeric value throws and ends the parse in a normal
	 * start.
	 */
	private boolean supportOS(final Document root)
	{
        NodeList osver_min = root.getElementsByTagName("osver_min");
        String valueString = osver_min.item(0).getTextContent();
        if(valueString.length() == 0)
            return true;

        int version_min = Integer.parseInt(valueString);
        int version_os = Build.VERSION.SDK_INT;
        if(version_os >= version_min)
            return true;

        return false;
	}

    /**
     * Compares the installed app with the first appver element. A dotted server value goes through
     * VersionCompare: 1.10 against versionName 1.2 compares 2 with 10, so an update is needed. A
     * plain number is compared with the integer versionCode. compareVersion is called on the
     * worker thread before returning. If anything throws, such as a versionName that
     * VersionCompare rejects, the flag is recomputed from versionCode and serverVersionCode, which
     * stays 0 if the server value was never parsed.
     */
    private boolean needUpdate(final Document root)
    {
        int serverVersionCode = 0;
        int appVersionCode = 0;

        try 
        {
        	PackageManager packageManager = this.mContext.getPackageManager();
            PackageInfo  appVersionInfo = packageManager.getPackageInfo(this.mContext.getPackageName(), 0);
            appVersionCode = appVersionInfo.versionCode;
            String appVersionName = appVersionInfo.versionName;

            NodeList appVersion = root.getElementsByTagName("appver");
            String updateVersionString = appVersion.item(0).getTextContent();

            if(updateVersionString.contains("."))
            {
                VersionCompare appCompare = new VersionCompare(appVersionName);
                VersionCompare updateCompare = new VersionCompare(updateVersionString);

                if(appCompare.compareTo(updateCompare) == -1)
                    this.needToUpdate = true;
                else if(appCompare.compareTo(updateCompare) == 1)
                    this.needToUpdate = false;
                else
                    this.needToUpdate = false;

                this.mValueCheckListener.compareVersion(this.needToUpdate, updateVersionString);
                return this.needToUpdate;
            }

            serverVersionCode = Integer.parseInt(updateVersionString);
            if(appVersionCode < serverVersionCode)
                this.needToUpdate = true;
            else
                this.needToUpdate = false;

            this.mValueCheckListener.compareVersion(this.needToUpdate, updateVersionString);
            return this.needToUpdate;
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            this.needToUpdate = appVersionCode < serverVersionCode;
		}
        
        return this.needToUpdate;
    }


    /**
     * Runs on the Looper of the thread that called start. It routes each message code to the
     * listener, reading the field the worker filled for that code.
     */
    private class MyHandler extends android.os.Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			int alertKind = msg.what;
            if(alertKind == kVersionAlert)
            	checkAlertKind(notiInfoArr);
            else if(alertKind == kDatabaseAlert)
                mValueCheckListener.sdCheckShowDatabaseInfo(databaseArr);
            else if(alertKind == kBannerAlert)
                mValueCheckListener.sdCheckShowBannerInfo(bannerNodeList);
            else if(alertKind == kNormalStart)
                mValueCheckListener.sdCheckNormalStartListener();
		}
	}
	

	/**
	 * Callbacks for the check result: compareVersion is invoked from the worker thread inside
	 * needUpdate, while the other four arrive through MyHandler.
	 */
	public interface SDVersionCheck
	{
        void sdCheckShowAlertNoticeInfo(final HashMap<String, String> userInfo);
        void sdCheckShowDatabaseInfo(final ArrayList<String> infoArr);
        void sdCheckShowBannerInfo(final NodeList bannerList);
        void compareVersion(final boolean needToUpdate, final String serverVersion);
        void sdCheckNormalStartListener();
	}
	
	
	/**
	 * Dotted numeric version such as 1.2.10. The constructor rejects null and anything that is not
	 * digit groups joined by single dots, such as 1.2-beta or .1.
	 */
	public class VersionCompare implements Comparable<VersionCompare>
	{
		private String version;
	
		public final String get() 
		{
			return this.version;
		}
	
		public VersionCompare(String version) 
		{
			if(version == null)
				throw new IllegalArgumentException("Version can not be null");
	
			if(!version.matches("[0-9]+(\\.[0-9]+)*")) 
				throw new IllegalArgumentException("Invalid version format");
	
			this.version = version;
		}
	
		/**
		 * Compares part by part as integers and treats missing parts as 0, so 1.2 is less than
		 * 1.10 and 1.0 ties with 1; a null argument counts as smaller. A digit group beyond int
		 * range makes Integer.parseInt throw.
		 */
		public int compareTo(VersionCompare that) 
		{
			if(that == null)
				return 1;
	
			String[] thisParts = this.get().split("\\.");
			String[] thatParts = that.get().split("\\.");
			int length = Math.max(thisParts.length, thatParts.length);

			for(int i = 0; i < length; i++) 
			{
				int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
				int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;
	
				if(thisPart < thatPart)
					return -1;
	
				if(thisPart > thatPart)
					return 1;
            }

            return 0;
        }
	
	
		/**
		 * Equality follows compareTo, so 1.0 equals 1.0.0, while null and objects of another class
		 * are never equal.
		 */
		@Override
		public boolean equals(Object that)
		{
			if(this == that)
				return true;
			
			if(that == null)
				return false;
			
			if(this.getClass() != that.getClass())
				return false;
			
			
			return this.compareTo((VersionCompare) that) == 0;
		}
	
	}

}
