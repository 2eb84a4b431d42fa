/*
 * Launches the JavaFX application from a Runnable; start registers the builder as a listener,
 * shows the stage with a default scene, then swaps in the Live scene and routes close requests to
 * Main.close, which waits for writer threads, runs pending SQL and exits.
 */
package scrapbook;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.MODEL.Main;

import java.awt.Toolkit;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class InterfaceCore_OLD extends Application implements Runnable {
	
	static Toolkit T = java.awt.Toolkit.getDefaultToolkit();
	
    @Override
    public void start(Stage primaryStage) throws Exception {

  		//TODO need to get DPI multiplier working and shift from hard coded values
    	Interface_Builder_OLD Builder = new Interface_Builder_OLD();
    	CommonData.RegisterObject(Builder);
    	
        primaryStage.setTitle("OWL Energy Monitoring");
        primaryStage.setMaximized(true);
        primaryStage.setResizable(true);
        primaryStage.setScene(Interface_Builder_OLD.CreateScene(primaryStage));
        primaryStage.show();
        // Because the scene is replaced after show, the window first appears with the default
        // scene.
        primaryStage.setScene(Interface_Builder_OLD.CreateScene(primaryStage, "Live"));
        
        primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
    	    public void handle(WindowEvent t) {
    	    	Main.close();
    	    }
    	});

    }
    
    @Override
    public void run() {
    	launch();
    }
    
}
