package com.renrerel.android.baseklib.listeners;

//Dismiss listener for KPointCustomDialog on orientation change
 public interface IKpointCustomDialogDismissListener { 
        /**
         * Takes no arguments; how the dialog is dismissed is left to the implementer.
         */
        public void onOrientationChanged();
}
