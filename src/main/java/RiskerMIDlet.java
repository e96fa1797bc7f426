/*
 * Starts the application, holds the objects the screens share, and keeps two one-byte settings in
 * record stores. The image library, the MIDI player and the running instance sit in static fields
 * that other classes read directly. startApp puts a new MenuScreen on the display. The save
 * methods overwrite record 1 of their store or create the store, while the load methods read that
 * record's first byte and fall back to 1.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class RiskerMIDlet extends MIDlet {
   
    /**
     * Built when the class loads, before startApp, so screens created from startApp onward share
     * one image cache.
     */
    public static ImageLibrary imageLibrary = new ImageLibrary();
    public static RiskerMIDlet instance;
    static String soundStoreName = "Risker3Sound";
    static String contiStoreName = "Risker3Conti";
    public static MidiPlayer soundPlayer = new MidiPlayer();

    /**
     * Stores the running instance.
     */
    public RiskerMIDlet() {
        instance = this;
    }

    /**
     * @see MIDlet#startApp
     */
    public final void startApp() {
    	Display display = Display.getDisplay(instance);
        // startApp also runs when the MIDlet resumes after a pause, and each call builds a fresh
        // MenuScreen.
        MenuScreen menu = new MenuScreen();
    	display.setCurrent(menu);
    }

    /**
     * @see MIDlet#pauseApp()
     */
    public final void pauseApp() {
    }

    /**
     * @see MIDlet#destroyApp
     * @param unconditional ignored
     */
    public final void destroyApp(boolean unconditional) {
        MidiPlayer.closePlayer();
    }

    public static final void exitGame() {
        // notifyDestroyed does not call destroyApp itself, so the player is closed here first.
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

public final void saveContinue(byte val) {
	   RecordStore rs = null;
	   try{
	    try{
	     //尝试打开
	     rs = RecordStore.openRecordStore(contiStoreName, false);
	     byte[] record={val};
	     rs.setRecord(1, record, 0,record.length);
	 }catch(Exception e){
	     //如果打开失败自动重建一个
	     try{
	         // 已打开但记录1写入失败时先关闭,避免打开两次
	         if(rs!=null)rs.closeRecordStore();
	         // Opening without create fails when the store is missing. This path creates the store
	         // and adds the value, which becomes record 1 in a new, empty store.
	         rs=RecordStore.openRecordStore(contiStoreName, true);
	         byte[] record={val};
	         rs.addRecord(record, 0,record.length);
	            	    }catch(Exception e1){
	                
	            	    }
	  	     }
	 }finally{
	                //最后确保关闭
	          try{
	            if(rs!=null)rs.closeRecordStore();
	            rs=null;
	        }catch(Exception e){}
	}
	}
public final byte loadContinue() {
	int back=1;
    RecordStore rs = null;
    try{
     //尝试打开
     rs = RecordStore.openRecordStore(contiStoreName, false);
     byte[] record=rs.getRecord(1);
     // Only the first byte is read; a missing store or record leaves the result at 1.
     back=record[0];
 }catch(Exception e){
     //如果打开失败使用预设值
 	}finally{
         //最后确保关闭     
	 try{
    	 if(rs!=null)rs.closeRecordStore();
    	 rs=null;}
	 catch(Exception e){}
	}
	return (byte)back;
}
public final void saveSound(byte val) {
	   RecordStore rs = null;
	   try{
	    try{
	     //尝试打开
	     rs = RecordStore.openRecordStore(soundStoreName, false);
	     byte[] record={val};
	     rs.setRecord(1, record, 0,record.length);
	 }catch(Exception e){
	     //如果打开失败自动重建一个
	     try{
	         // 已打开但记录1写入失败时先关闭,避免打开两次
	         if(rs!=null)rs.closeRecordStore();
	         rs=RecordStore.openRecordStore(soundStoreName, true);
	         byte[] record={val};
	         rs.addRecord(record, 0,record.length);
	            	    }catch(Exception e1){
	                
	            	    }
	  	     }
	 }finally{
	                //最后确保关闭
	          try{
	            if(rs!=null)rs.closeRecordStore();
	            rs=null;
	        }catch(Exception e){}
	}
	}
public final int loadSound() {
	int back=1;
    RecordStore rs = null;
    try{
     //尝试打开
     rs = RecordStore.openRecordStore(soundStoreName, false);
     byte[] record=rs.getRecord(1);
     // MenuScreen compares this value with 34, so the fallback of 1 means sound off.
     back=record[0];
 }catch(Exception e){
     //如果打开失败使用预设值
 	}finally{
         //最后确保关闭     
	 try{
    	 if(rs!=null)rs.closeRecordStore();
    	 rs=null;}
	 catch(Exception e){}
	}
	return back;
}
    public static final RiskerMIDlet getInstance() {
        return instance;
    }
}
