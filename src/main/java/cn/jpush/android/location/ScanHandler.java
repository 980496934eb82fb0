/*
 * Drives the cell and Wi-Fi sampling cycle of a LocationReporter, reading and writing the
 * reporter's scanState, cell ids, base station id and task fields directly. While the state is 2,
 * message 1 resets the best cell sample, and message 2 keeps the strongest cell reading and
 * reposts itself every 600 ms. Message 5 ends sampling, sets state 3 and hands the best cell
 * sample plus Wi-Fi access points to a new ScanUploadTask. While the state is 1, message 10
 * compares the current cells with those stored after the last upload, then may start a new scan or
 * only log.
 */
package cn.jpush.android.location;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

import cn.jpush.android.device.Logger;

final class ScanHandler extends Handler {

	private ScanHandler(LocationReporter reporter) {
		this.controller = reporter;
	}
	
	ScanHandler(LocationReporter reporter, byte unused) {
    	this(reporter);
    }
	
	@Override
    public final void handleMessage(Message message) {
      // A replaced handler can still have delayed messages queued; this check keeps them from
      // acting on the reporter.
      if(controller.scanHandler != this) {
        return;
      }
      switch(message.what) {
      case 1:
        bestResult = null;
        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so after this
        // reset a reading with level zero or below is never kept.
        bestScore = Float.MIN_VALUE;
        // fall through
      case 2:
			if (controller.scanState == 2) {
				JSONArray cellJson = controller.cellProvider.getCellJson();
				float level = controller.cellProvider.getSignalLevel();
				// only a reading stronger than the best since the reset is kept
				if (cellJson != null && level > bestScore) {
					bestResult = cellJson;
					bestScore = level;
				}
				// Polling continues only while the state stays 2; message 5 removes any pending
				// message 2.
				sendEmptyMessageDelayed(2, 600L);
			}
        break;

      case 10:
        if(controller.scanState != 1 || controller.locationSent) {
          return;
        }
        // For non-GSM cells only the base station id is compared. An equal id starts a new scan at
        // once, and a different id schedules another check after timeoutMs.
        if(!controller.cellProvider.isGsm()) {
          boolean sameStation = controller.baseStationId == controller.cellProvider.getBaseStationId();
          if(sameStation) {
        	  controller.startScan();
              return;
          }
          sendEmptyMessageDelayed(10, LocationReporter.timeoutMs);
          return;
        }
        
        // With no cell ids saved from an earlier upload there is nothing to compare, and no
        // further check is scheduled.
        if(controller.cellIds == null || controller.cellIds.length == 0) {
          return;
        }
        int neighbourIds[] = controller.cellProvider.getNeighbourCellIds();
        if(neighbourIds == null || neighbourIds.length == 0) {
          controller.startScan();
          return;
        }
        int previousFirst = controller.cellIds[0];
        int currentFirst = neighbourIds[0];
        if(previousFirst != currentFirst) {
          LocationReporter.logMessage(controller, strings[4]);
          controller.startScan();
          return;
        }

        // Only entries at even indexes are compared; for example, the ids [5, 60, 8, 71] yield the
        // list [5, 8].
        List<Integer> previous = new ArrayList<Integer>(controller.cellIds.length/2);
        List<Integer> current = new ArrayList<Integer>(neighbourIds.length/2);
        int count = controller.cellIds.length;
        for(int n = 0; n < count; n+=2) {
          previous.add(Integer.valueOf(controller.cellIds[n]));
        }

        for(int n = 0; n < neighbourIds.length; n+=2) {
          current.add(Integer.valueOf(neighbourIds[n]));
        }

        int common = 0;
        Iterator<Integer> iterator = previous.iterator();

        while (iterator.hasNext()) {
          if (current.contains(iterator.next())) {
            common++;
          }
        }
        // Example: previous [5, 8, 9] and current [5, 8, 12, 14] give common 2, removed 1 and
        // added 2. Since 3 > 2, the change is logged. This branch schedules no further check.
        int removed = previous.size()-common;
        int added = current.size()-common;
        
        if(removed+added > common) {
          StringBuilder logText = new StringBuilder();
          logText.append(removed);
          logText.append(strings[1]);
          logText.append(added);
          logText.append(strings[0]);
          logText.append(common);
          LocationReporter.logMessage(
              controller,
              logText.toString());
        }
        return;
      case 5:
        if(controller.scanState != 2) {
          return;
        }
        // Pending polls and checks are cleared so none of them runs during the upload, and any
        // earlier upload task is cancelled before the new task replaces it.
        removeMessages(2);
        removeMessages(10);
        controller.scanState = 3;
        if(controller.listener != null) {
        	controller.listener.cancel(true);
        }
        int cellIds[];
        // Neighbour ids are saved only for GSM, because message 10 compares them only on that
        // path.
        if(!controller.cellProvider.isGsm()) {
          cellIds = null;
        } else {
          cellIds = controller.cellProvider.getNeighbourCellIds();
        }
        int baseStationId = controller.cellProvider.getBaseStationId();
        controller.listener = new ScanUploadTask(controller, cellIds, baseStationId);
        // Slot 0 is null if no reading beat the reset level, and slot 1 stays null while Wi-Fi is
        // off.
        JSONArray samples[] = new JSONArray[2];
        samples[0] = bestResult;
        if(controller.wifiHelper.isWifiEnabled()) {
        	samples[1] = controller.wifiHelper.getAccessPointsJson();
        }
        
        if(bestResult != null) {
          new StringBuilder(strings[5]).append(bestResult.toString()).toString();
          Logger.onIdle();
          controller.setCellInfo(bestResult);
        }
        if(samples[1] != null) {
          new StringBuilder(strings[2]).append(samples[1].toString()).toString();
          Logger.onIdle();
          controller.setWifiInfo(samples[1]);
        }
        LocationReporter.logMessage(controller, strings[3]);
        // The task is stored in every case but is started here only when the reporter's cached
        // flag is set.
        if(controller.cached) {
          controller.listener.execute(samples);
        }
        break;
      }
    }
    final LocationReporter controller;
    /**
     * Strongest cell JSON seen since the last message 1, together with its level.
     */
    private JSONArray bestResult;
    private float bestScore;
    
    private static final String strings[];
    // Strings are kept XOR-encoded with a repeating five-value key
    static {
    	String encoded[] = { "", "", "", "", "", "" };
    	String decoded[] = new String[encoded.length];
    	for (int n = 0; n < encoded.length; n++) {
    		char chars[] = encoded[n].toCharArray();
    		for (int k = 0; k < chars.length; k++) {
    			int key;
    			switch (k % 5) {
    			case 0:
    				key = 84;
    				break;
    			case 1:
    				key = 109;
    				break;
    			case 2:
    				key = 60;
    				break;
    			case 3:
    				key = 88;
    				break;
    			default:
    				key = 83;
    				break;
    			}
    			chars[k] = (char) (chars[k] ^ key);
    		}
    		decoded[n] = (new String(chars)).intern();
    	}
    	strings = decoded;
    }
  
}
