/*
 * Keeps each process's save, delete and update key sets in sync through a two-step broadcast, with
 * the work done off the receiving thread. On a type 10 broadcast, every receiving process writes
 * its three sets to MmkvKeyStore under names suffixed with its pid. One process then merges all of
 * them into the unsuffixed entries and broadcasts type 11. Each process receiving type 11 reloads
 * its KeySets from the merged data.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

import com.ximalaya.ting.android.xmlymmkv.broadcast.keys.KeySets;
import com.ximalaya.ting.android.xmlymmkv.broadcast.keys.MmkvKeyStore;

import java.util.HashSet;

public class GlobalRefreshBroadCastReceiver extends BroadcastReceiver {

    /**
     * Runs on its own thread, started from onReceive, and acts on the "GLOBAL_REFRESH_TYE" extra;
     * a missing extra reads as 0 and matches neither branch.
     */
    class RefreshDispatchTask implements Runnable {

        private Context context;

        private Intent intent;

        public RefreshDispatchTask(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }

        @Override
        public void run() {

            int type = intent.getIntExtra("GLOBAL_REFRESH_TYE", 0);
            Log.i("XmMMKV_RefreshBroadCast", "Type: " + type);
            // 10: store this process's key sets; 11: reload the merged key sets
            if (10 == type) {
                // The pid suffix gives each process its own entry, so a process with pid 1234
                // writes "key_save1234" and cannot overwrite another process's sets.
                int pid = Process.myPid();
                MmkvKeyStore.from(context).saveValues("key_save" + pid, KeySets.saveKeys);
                MmkvKeyStore.from(context).saveValues("key_delete" + pid, KeySets.deleteKeys);
                MmkvKeyStore.from(context).saveValues("key_update" + pid, KeySets.updateKeys);
                // The fallback is this process's own pid, so a broadcast without "key_pid" starts
                // a merge in every receiver, while one with "key_pid" starts it only in the
                // process with that pid.
                if (pid == intent.getIntExtra("key_pid", pid)) {
                    new Thread(new KeyRefreshTask(context)).start();
                }
            } else if (11 == type) {
                KeySets.load(context, 0);
                Log.i("XmMMKV_RefreshBroadCast", "UID: " + Process.myPid() + "   save:" + KeySets.records.toString());
            }
        }
    }

    /**
     * Performs the merge step for one process and then announces the result to all processes with
     * a type 11 broadcast.
     */
    class KeyRefreshTask implements Runnable {

        private MmkvKeyStore cache;

        private Context context;

        public KeyRefreshTask(Context context) {
            this.context = context;
            this.cache = MmkvKeyStore.from(context);

        }

        // Merges the per-process key sets into the global ones
        private void refreshKeySets() {
            // Each store key is tested against all three prefixes independently. The unsuffixed
            // merged entries written below also carry these prefixes, so an earlier merge result
            // is folded into the new union.
            String[] globalkeys = cache.listKeys();
            HashSet<String> savedKeys = new HashSet<>();
            HashSet<String> deletedKeys = new HashSet<>();
            HashSet<String> updatedKeys = new HashSet<>();
            for (String key : globalkeys) {
                if (key.startsWith("key_save")) {
                    savedKeys.addAll(cache.getValues(key));
                }
                if (key.startsWith("key_delete")) {
                    deletedKeys.addAll(cache.getValues(key));
                }
                if (key.startsWith("key_update")) {
                    updatedKeys.addAll(cache.getValues(key));
                }
            }
            // Each union goes under the bare name, e.g. {a} from pid 1 and {b} from pid 2 give
            // "key_save" = {a, b}, which the type 11 branch then loads.
            cache.putValues("key_save", savedKeys);
            cache.putValues("key_delete", deletedKeys);
            cache.putValues("key_update", updatedKeys);
        }

        @Override
        public void run() {
            try {
                // The pause comes before the reload, so per-process sets written by other
                // processes during it are seen by the merge; sets written after the reload are not
                // part of this round.
                Thread.sleep(15L);
            } catch (Exception e) {
                Log.e("XmMMKV_RefreshBroadCast", e.getMessage());
            }
            // Reloading first makes the listing below include entries written by other processes,
            // not just this process's cached view.
            cache.reload();
            refreshKeySets();
            Intent intent = new Intent();
            // The 11 makes every receiver, including this process, take the load branch of
            // RefreshDispatchTask.
            intent.putExtra("GLOBAL_REFRESH_TYE", 11);
            intent.setAction("MMKV_BROADCAST_ACTION_REFRESH");
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("XmMMKV_RefreshBroadCast", "onReceive");
        // All key-store reads, writes and the merge's sleep run on a new thread rather than in the
        // receiver callback.
        new Thread(new RefreshDispatchTask(context, intent)).start();
    }
}
