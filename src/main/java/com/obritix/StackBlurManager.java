/*
 * Holds a source bitmap and produces blurred versions of it, keeping the latest in result for
 * getResult and saveToFile. blur uses the JavaBlurProcess chosen in the constructor, while
 * blurNative builds a NativeBlurProcess on each call; both replace result. CORE_COUNT and EXECUTOR
 * are shared with NativeBlurProcess, so all native blurs run on one fixed pool sized to the
 * processor count.
 */
package com.obritix;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StackBlurManager {
	static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CORE_COUNT);
    
    private static volatile boolean enabled = true;
    
    
    private final Bitmap source;
    private final BlurProcess process;
    
    
    /**
     * Null until blur or blurNative has run.
     */
    private Bitmap result; // latest blur result
    public StackBlurManager(Bitmap source) {
    	
		this.source = source;
		
		process = new JavaBlurProcess();
		
	}

	
	
	
	public Bitmap blur(int radius) {
		result = process.blur(source, radius);
		return result;
	}
	public Bitmap getResult() {
		return result;
	}

    /**
     * Writes result as a PNG; PNG is lossless, so the quality value 90 is ignored. Exceptions are
     * printed and swallowed, so the caller gets no sign of failure.
     */
    public void saveToFile(String filename) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);
            this.result.compress(Bitmap.CompressFormat.PNG, 90, fos);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                }
                catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    public Bitmap getSource() {
		return source;
	}
	
	public Bitmap blurNative(int radius) {
		
		// A new NativeBlurProcess for each call; this local shadows the field, which keeps its
		// Java process.
		BlurProcess process = new NativeBlurProcess();
		result = process.blur(source, radius);
		
		return result;
	}

}
