/*
 * Starts the JavaFX application from a Runnable: run calls launch, which builds the primary stage
 * in start, registers the interface builder as a listener, shows the maximized Live scene and
 * routes the window close request to Main.close.
 */
package com.selvetix.owlUSB.VIEW;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.MODEL.Main;

import java.awt.Toolkit;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class InterfaceCore extends Application implements Runnable {
	
	static Toolkit T = java.awt.Toolkit.getDefaultToolkit();
	
    @Override
    public void start(Stage primaryStage) throws Exception {

    	Interface_Builder Builder = new Interface_Builder();
    	CommonData.RegisterObject(Builder);
    	    	
        primaryStage.setTitle("OWL Energy Monitoring");

        primaryStage.setScene(Interface_Builder.CreateScene(primaryStage,"Live"));
        primaryStage.setMaximized(true);
        primaryStage.show();
        primaryStage.setResizable(true);
        
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
    	    public void handle(WindowEvent t) {
    	    	Main.close();
    	    }
    	});
           	    	
    } // END start()
    
    @Override
    public void run() {
    	// launch blocks until the JavaFX application exits, so the Interface thread lives as long
    	// as the window does.
    	launch();
    }
    
} // END InterfaceCore()
