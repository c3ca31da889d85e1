package com.galvavel.seetao.utils;

import android.os.Environment;
import android.text.format.Time;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * Contains files utils.
 */
public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();
    private static final boolean DEBUG = false;
    private static final long MAX_LOG_SIZE = 2 * 1024 * 1024;
    private static final String LOG_FILE_NAME = "log.log";

    /**
     * <p>Write log to file.</p>
     * <p/>
     * <p>This method opens `seetao/log/log.log` file on external storage,
     * seek to the end of this file,
     * then write data with a time head to this file.
     * The log file has maximum limit size, and maximum log size is 2M.
     * This file will be deleted when it reached max limit size.</p>
     *
     * @param data need be written to the opened file.
     */
    public final static void appendLog(String data) {
        FileOutputStream out = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            Time time = new Time();
            time.setToNow();
            // month starts from 0, so that must add 1.
            stringBuilder.append(String.format("%1$4d-%2$02d-%3$02d(%4$02d:%5$02d:%6$02d): ",
                    time.year, time.month + 1, time.monthDay, time.hour, time.minute, time.second));
            stringBuilder.append(data);
            stringBuilder.append('\n');
            // The bytes use the platform default charset.
            byte[] bytes = stringBuilder.toString().getBytes();

            // Get log file
            File sdcardDir = Environment.getExternalStorageDirectory();
            File targetDir = new File(sdcardDir.getAbsolutePath() + "/seetao/log/");
            // The mkdirs result is ignored. If the directory is missing, the write below throws
            // and the exception is only printed.
            targetDir.mkdirs();
            File file = new File(targetDir, LOG_FILE_NAME);
            // The size is checked before writing, so the file can pass 2 MB by one entry. On the
            // next call the whole file is deleted; there is no rotation.
            if (file.length() > MAX_LOG_SIZE) {
                file.delete();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            // Write data to log file
            out = new FileOutputStream(file, true);
            if (out != null) {
                out.write(bytes);
                out.flush();
                out.close();
            }
            // Set to null so the catch block does not close the stream a second time.
            out = null;
        } catch (IOException e1) {
            e1.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    // Do nothing.
                }
            }
        } catch (Exception e1) {
            // Other exceptions, such as a missing storage permission, are printed and swallowed,
            // so logging never breaks the caller.
            e1.printStackTrace();
        }
    }

    /**
     * Writes data to the opened file.
     *
     * @param file the file to be written, value should not be null.
     * @param data need be written to the opened file, value should not be null.
     */
    public static void writeStringToFile(File file, String data) {
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // This truncates any existing content rather than appending.
            out = new FileOutputStream(file);
            byte[] buffer = data.getBytes();
            if (out != null) {
                out.write(buffer);
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    // Do nothing.
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    // Do nothing.
                }
            }
        } finally {
            // Runs even after a catch block has closed the stream. Closing a FileOutputStream
            // twice has no further effect.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // Do nothing.
                }
            }
        }
    }

    /**
     * <p>Reads the whole text of the given file.</p>
     *
     * @param file could not be null.
     * @return data from file, or null if the file does not exist or an error occurred.
     */
    public static String readFileToString(File file) {
        BufferedReader reader = null;
        String readLine;
        try {
            if (!file.exists()) {
                return null;
            }
            reader = new BufferedReader(new FileReader(file));
            StringBuilder response = new StringBuilder();
            readLine = reader.readLine();
            while (readLine != null) {
                // Every line, including the last, gets "\n", and "\r\n" endings become "\n", so
                // the result may differ from the file's bytes.
                response.append(readLine).append("\n");
                readLine = reader.readLine();
            }
            return response.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
