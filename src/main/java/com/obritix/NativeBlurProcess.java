/*
 * Blurs a bitmap through the native library "blur", splitting the work into CORE_COUNT tasks per
 * pass on StackBlurManager's shared thread pool. The source is first copied to a mutable ARGB_8888
 * bitmap, so the original is left unchanged. Every step-1 task finishes before any step-2 task
 * starts, and each task hands its core index and the core count to functionToBlur.
 */
package com.obritix;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class NativeBlurProcess implements BlurProcess {

	static {

		// Runs once when the class loads; if the library cannot be loaded, class initialization
		// fails and the class cannot be used.
		System.loadLibrary("blur"); 

	}
	
	@Override
	public Bitmap blur(Bitmap original, float radius) {
		
		//create a copy of the bitmap for function to blur.
		Bitmap result = original.copy(Bitmap.Config.ARGB_8888, true);

		List<Callable<Void>> horizontal = new ArrayList<Callable<Void>>(
				StackBlurManager.CORE_COUNT);
		List<Callable<Void>> vertical = new ArrayList<Callable<Void>>(
				StackBlurManager.CORE_COUNT);
		// to run in different threads to speed up the blur.
		for (int j = 0; j < StackBlurManager.CORE_COUNT; j++) {
			// The radius is cast to int and so truncated: 2.9 blurs with 2.
			horizontal.add(new NativeTask(result, (int) radius,
					StackBlurManager.CORE_COUNT, j, 1));
			vertical.add(new NativeTask(result, (int) radius,
					StackBlurManager.CORE_COUNT, j, 2));
		}

		try {
			//start blur oprate on threads.
			StackBlurManager.EXECUTOR.invokeAll(horizontal);

			StackBlurManager.EXECUTOR.invokeAll(vertical);
		} catch (InterruptedException e) {
			// On interruption the copy is returned in whatever state the finished tasks left it.
			return result;
		}
		
		
		return result;
	}	
	
	/**
	 * One slice of one pass; all tasks share the same bitmap and differ only in coreIndex and
	 * step.
	 */
	private static class NativeTask implements Callable<Void> {
		
		private final Bitmap bitmap;
		private final  int radius;
		private final int	totalCores;
		private final int	coreIndex;
		private final int step;
		
		@Override
		public Void call() throws Exception {
			return  runBlurStep();
		}

		public NativeTask(Bitmap bitmap, int radius,
				   int totalCores, int coreIndex, int step) {
			this.bitmap = bitmap;
			this.radius = radius;
			this.totalCores = totalCores;

			this.coreIndex = coreIndex;
			this.step = step;
		}

		public Void  runBlurStep() throws Exception {
			
			functionToBlur( bitmap, radius,  totalCores,  coreIndex,  step);

			return	null;
		}
	}

    
    private native static void functionToBlur( Bitmap bitmap,  int radius,
			final int totalCores, final int coreIndex, int step);
    
    
}
