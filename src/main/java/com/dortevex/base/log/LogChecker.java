/*
 * Cleans up the log directory that MLog writes to. One pass copies today's log, which is still
 * open, and counts the files. Another pass deletes every file except today's log, its backup and
 * yesterday's log. Both passes do nothing until MLog.init has turned on file logging, because
 * dir() returns null before that.
 */
package com.dortevex.base.log;

import com.dortevex.base.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LogChecker {

    /**
     * Counts the files seen by check_upload; the pass only runs while this count is zero or less.
     */
    private static int uploading_file_num;
    private static final String TAG = LogChecker.class.getSimpleName();

    public static void check_upload() {
        if(MLog.dir() != null){
            File[] files = FileUtil.listFile(MLog.dir());
            if(files == null || files.length == 0){
                return;
            }
            String today = MLog.today_log_file();
            if(uploading_file_num <= 0){
                for (File file : files) {
                    if(file.getName().equals(today)){
                        // Today's log is still being written, so work on a copy
                        file = FileUtil.cpFile(file, file.getAbsolutePath()+".txt");
                    }
                    if(file != null){
                        uploading_file_num++;
                    }
                }
            }
        }
    }



    public static void check_delete() {
        if(MLog.dir() != null){
            File[] files = FileUtil.listFile(MLog.dir());
            // With three or fewer files nothing is removed, since those few could be exactly the
            // set that is kept.
            if(files == null || files.length <= 3){
                return;
            }
            String today = MLog.today_log_file();
            List<String> keep_files = new ArrayList<>();
            keep_files.add(today);
            keep_files.add(today + ".bak");
            keep_files.add(MLog.yesterday_log_file());

            for (File file : files) {
                if(!keep_files.contains(file.getName())){
                    FileUtil.deleteFile(file);
                }
            }
        }
    }

}
