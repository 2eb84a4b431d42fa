/*
 * Builds the JavaFX window for the OWL+USB monitor and switches its central pane between three
 * views: live readings, a historical bar chart and a settings form. The header, side menu and
 * status bar are created on the first CreateScene call. Every later call moves those same nodes
 * into a fresh root and sets it on the stage's existing Scene. State is shared through static
 * fields here and through CommonData, whose ViewingMode, LiveQueue, DateSelected, Span and
 * SQLQueue are read and written by several views. RcvMessage turns string messages from other
 * tasks into UI updates run on the JavaFX thread, and the Save Settings button queues SQL updates.
 */
package com.selvetix.owlUSB.VIEW;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.MODEL.Data_Live;
import com.selvetix.owlUSB.MODEL.Handler_GraphData;
import com.selvetix.owlUSB.MODEL.Main;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.chart.Axis;
import javafx.scene.chart.BarChart;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Popup;
import javafx.stage.Stage;

/**
 * Holds all of its UI state in static fields, so every view and every RcvMessage call works on one
 * shared set of nodes, whichever instance receives the message.
 */
public class Interface_Builder {

	/**
	 * Created on the first CreateScene call; later calls take it back from the stage and only
	 * replace its root.
	 */
	static Scene scene;
	static Toolkit T =  Toolkit.getDefaultToolkit();
	static VBox Frame = new VBox(1);
	static HBox Header = new HBox(1);
	static HBox Screen = new HBox(1);
	static VBox Menu = new VBox(40);
	static AnchorPane Content = new AnchorPane();
	
	/**
	 * The side menu buttons; each Generate method sets a "_SELECTED" image on the button of its
	 * own view and the plain image on the others.
	 */
	static Button MainButton, GraphsButton, OptionsButton, ExitButton;
	/**
	 * Status bar labels whose text is changed from RcvMessage as connection, import and export
	 * events arrive.
	 */
	static Label USBConnStatus, Status;
	/**
	 * A new LiveGraph is made on each visit to the live view, but the two axes are static, so
	 * their label, bound and formatter persist until ReloadLiveGraph sets them again.
	 */
	static LineChart<String, Number> LiveGraph;
	static NumberAxis LiveYAxis = new NumberAxis();
	static CategoryAxis LiveXAxis = new CategoryAxis();
	/**
	 * Set to "Live", "Hist" or "Options" by the Generate methods; ReloadLiveGraph and the HistData
	 * message check it so that a view that is not showing is left alone.
	 */
	private static String ViewMode;
	
	/**
	 * These three labels are created once, when the class loads, and are reused on every visit, so
	 * they keep the last reading's text; the currency prefix in the initial cost text is read only
	 * at that moment.
	 */
	private static Label CurrELEC = new Label("00.00kw");
	private static Label CurrCOST = new Label(CommonData.GetCurrencyMajor() + "0.00 /hr");
	private static Label CurrCO2 = new Label("0.00kg /hr");
	static Button EnergyLive, CostLive;
	
	/**
	 * The span chosen by the 24H/1W/1M/1Y buttons, as "1D", "1W", "1M" or "1Y"; ReloadHistGraph
	 * reads it directly, while CommonData.Span only takes it when Reload Data is pressed.
	 */
	static String SpanSelected = "1D";
	static BarChart<String, Number> HistGraph;
	static Button Day, Week, Month, Year, Energy, Cost;
	/**
	 * Created once in initialiseMenu and refilled by each visit to the historical view; the Live
	 * and Options buttons hide it before switching views.
	 */
	static Popup CSVDialog;
	
	/**
	 * Filled only by GenerateOptionsContent and read by FinaliseSettings, so they are null until
	 * the settings view has been opened once.
	 */
	private static TextField VoltSet, Co2Set, PowerfSet;
	private static ComboBox currencyComboBox;
	
    /**
     * SceneVBox and SceneContent are rebuilt on every CreateScene call, while SceneHeader and
     * SceneMenu are built once and moved into each new SceneContent.
     */
    static VBox SceneVBox;
    static AnchorPane SceneContent;
    static HBox SceneHeader;
    static VBox SceneMenu;

    /**
     * The pane that each view clears and fills; its anchors keep it inside the header, the side
     * menu and the status bar.
     */
    static AnchorPane MainContent;
    static AnchorPane StatusBar;
    
    static Boolean FirstCreate = true;
    
	/**
	 * Returns the window's Scene with the view named by Mode ("Live", "Hist" or "Conf") in the
	 * central pane. Any other Mode leaves MainContent as the last view left it. The caller is
	 * expected to set the returned Scene on S, as the menu handlers do.
	 */
	public static Scene CreateScene(Stage S, String Mode)
	{
		// A new root is built on each call; since a JavaFX node can have only one parent, adding
		// the kept header, menu and content nodes below moves them out of the previous root.
		SceneVBox = new VBox();
        SceneVBox.setPrefSize(640, 400);
        SceneContent = new AnchorPane();
        // -1 is Region.USE_COMPUTED_SIZE, so the maximum size follows the content instead of being
        // capped.
        SceneContent.setMaxSize(-1, -1);
        SceneContent.setStyle("-fx-background-color: #FFFFFF");
        VBox.setVgrow(SceneContent, Priority.ALWAYS);

        //Only Generate Once
        if(FirstCreate)
        {
        	// Runs only on the first call, so the button handlers and CSVDialog are made once and
        	// kept for the life of the window.
        	initialiseHeader();
        	initialiseMenu(S);
        	initialiseStatusBar();

            MainContent = new AnchorPane();
            MainContent.setMaxSize(-1, -1);
            VBox.setVgrow(MainContent, Priority.ALWAYS);
            MainContent.setStyle("-fx-background-color: #FFFFFF");
        	// Top 98 clears the 97-pixel header plus its 1-pixel bottom border, left 100 clears
        	// the 99-pixel menu plus its right border, and bottom 30 clears the status bar.
        	AnchorPane.setTopAnchor( MainContent, 98.0 );
        	AnchorPane.setLeftAnchor( MainContent, 100.0 );
        	AnchorPane.setBottomAnchor( MainContent, 30.0 );
        	AnchorPane.setRightAnchor( MainContent, 10.0 );
        }

        //Call the Mode we want the window in.
        if(Mode == "Live")
        {
        	// Each Generate method clears MainContent, replaces the title at index 1 of
        	// SceneHeader and marks its menu button as selected.
        	GenerateLiveContent();
        }
        else if (Mode == "Hist")
        {
        	GenerateHistContent();
        }
        else if (Mode == "Conf")
        {
        	GenerateOptionsContent();
        }
        
        // The pane is new on every call, but it is cleared before the shared nodes are added; the
        // add order draws MainContent and StatusBar above the header and menu.
        SceneContent.getChildren().clear();
        SceneContent.getChildren().addAll( SceneHeader, SceneMenu, MainContent, StatusBar);
        
        SceneVBox.getChildren().add(SceneContent);
        
        // From the second call on, the stage already shows the Scene built the first time, so only
        // its root is swapped instead of making a new Scene.
        if(!FirstCreate)
        {
        	scene = S.getScene();
        	scene.setRoot(SceneVBox);
        }
        else
        {
        	scene = new Scene(SceneVBox);
        }
        
        try
        {
        	//Load up new style sheet
        	scene.getStylesheets().add((new File("Style.css")).toURI().toURL().toExternalForm());
        }
        catch (MalformedURLException e)
        {
			// A bad URL is only printed; the scene is still returned, just without that
			// stylesheet.
			e.printStackTrace();
		}
        
        // Cleared only after the Scene exists, so the next call finds it through S.getScene().
        FirstCreate = false;
        return scene;
	}
	
	/**
	 * Builds the left menu. S is final because the handlers capture it, and each navigation
	 * handler rebuilds the window through CreateScene on that same stage.
	 */
	private static void initialiseMenu(final Stage S)
	{
        // Created here rather than in the historical view because the Live and Options handlers
        // test it before that view has ever been built.
        CSVDialog = new Popup();
        
        // Image resolves these scheme-less paths as classpath resources.
        Image iMonitor = new Image("res/Monitr.png");
        Image iGraphs = new Image("res/Historicals.png");
        Image iConfig = new Image("res/Settings.png");
        Image iClose = new Image("res/Close.png");   
        
        SceneMenu = new VBox(40);
        SceneMenu.setLayoutY(98);
        SceneMenu.setPrefSize(99, 270);
        SceneMenu.setAlignment(Pos.CENTER);
    	AnchorPane.setTopAnchor( SceneMenu, 98.0 );
    	AnchorPane.setLeftAnchor( SceneMenu, 0.0 );
    	AnchorPane.setBottomAnchor( SceneMenu, 30.0 );
    	
    	OptionsButton = new Button("",new ImageView(iConfig));
    	OptionsButton.setStyle("-fx-background-color: transparent;");
    	OptionsButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				if(CSVDialog.isShowing())   CSVDialog.hide();				

				// The popup belongs to the window, not to the scene's root, so it would stay open
				// over the settings view unless hidden first.
				S.setScene(CreateScene(S, "Conf"));
			}
		});
    	
    	GraphsButton = new Button("",new ImageView(iGraphs));
    	GraphsButton.setStyle("-fx-background-color: transparent;");
    	GraphsButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				// Does not hide the popup; GenerateHistContent replaces what the popup shows.
				S.setScene(CreateScene(S, "Hist"));				
			}
		});
		
		MainButton = new Button("",new ImageView(iMonitor));
		MainButton.setStyle("-fx-background-color: transparent;");
		MainButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				if(CSVDialog.isShowing())   CSVDialog.hide();				
				
				S.setScene(CreateScene(S, "Live"));
			}
		});			
		ExitButton = new Button("",new ImageView(iClose));
		ExitButton.setStyle("-fx-background-color: transparent;");
		ExitButton.setOnAction(new EventHandler<ActionEvent> (){

			@Override
			public void handle(ActionEvent event) {
				Main.close();
				
			}});
		

    	SceneMenu.setStyle("-fx-background-color: #FFFFFF; -fx-border-color: #DDDDDD; -fx-border-width: 0 1 0 0");
    	// Only these three buttons go into the menu, top to bottom: live, historical, settings.
    	SceneMenu.getChildren().add(MainButton);
    	SceneMenu.getChildren().add(GraphsButton);
    	SceneMenu.getChildren().add(OptionsButton);
	}


	/**
	 * Builds the header row: the logo first, then a placeholder title.
	 */
	private static void initialiseHeader()
	{
		SceneHeader = new HBox();
		SceneHeader.setPrefSize(640,97);
    	SceneHeader.setStyle("-fx-background-color: #FFFFFF; -fx-border-color: #DDDDDD; -fx-border-width: 0 0 1 0");
    	SceneHeader.setAlignment(Pos.CENTER_LEFT);
    	AnchorPane.setTopAnchor( SceneHeader, 0.0 );
    	AnchorPane.setLeftAnchor( SceneHeader, 0.0 );
    	AnchorPane.setRightAnchor( SceneHeader, 0.0 );
    	
    	ImageView IV = new ImageView(new Image("res/Header.png"));
    	IV.setFitWidth(97);
    	IV.setFitHeight(97);

    	// This placeholder must stay the second child, because every Generate method replaces the
    	// title with getChildren().set(1, ...).
    	Label Title = new Label(" ");
    	Title.setFont(Font.font ("Arial", 50));
    	
    	SceneHeader.getChildren().addAll(IV, Title);
	}
	
	/**
	 * Builds the bottom bar: a fixed "OWL+USB:" label on the left, the connection text 70 pixels
	 * in, and the general status on the right.
	 */
	private static void initialiseStatusBar()
	{
    	StatusBar = new AnchorPane();
    	AnchorPane.setBottomAnchor( StatusBar, 0.0 );
    	AnchorPane.setLeftAnchor( StatusBar, 0.0 );
    	AnchorPane.setRightAnchor( StatusBar, 0.0 );
		StatusBar.setPrefHeight(30);
		StatusBar.setStyle("-fx-background-color: #FFFFFF; -fx-border-color: #DDDDDD; -fx-border-width: 1 0 0 0");
		
		Label USBLabel = new Label("OWL+USB:");
		USBConnStatus = new Label("Searching for OWL+USB");
		Status = new Label("Ready");
		
    	AnchorPane.setBottomAnchor( USBLabel, 3.0 );
    	AnchorPane.setTopAnchor( USBLabel, 3.0 );
    	AnchorPane.setLeftAnchor( USBLabel, 5.0 );
    	AnchorPane.setBottomAnchor( Status, 3.0 );
    	AnchorPane.setTopAnchor( Status, 3.0 );
    	AnchorPane.setRightAnchor( Status, 5.0 );

    	AnchorPane.setBottomAnchor( USBConnStatus, 3.0 );
    	AnchorPane.setTopAnchor( USBConnStatus, 3.0 );
    	AnchorPane.setLeftAnchor( USBConnStatus, 70.0 );

		StatusBar.getChildren().addAll(USBLabel, USBConnStatus, Status);
		

	}
	
	/**
	 * Builds the live view: three icons, captions and current values in rows, a mode selector, and
	 * a line chart drawn from CommonData.LiveQueue.
	 */
	private static void GenerateLiveContent()
	{

		// Set before anything else so that the ReloadLiveGraph call at the end takes the "Live"
		// branch.
		ViewMode = "Live";
		
		//Graphics used
		MainButton.setGraphic(new ImageView(new Image("res/Monitr_SELECTED.png")));
		GraphsButton.setGraphic(new ImageView(new Image("res/Historicals.png")));
    	OptionsButton.setGraphic(new ImageView(new Image("res/Settings.png")));
		
    	//Initialise the scene pane
    	MainContent.getChildren().clear();
    	
    	//Title label

    	Label Title = new Label("Live Readings");
    	Title.setFont(Font.font ("Arial", 50));
    	SceneHeader.getChildren().set(1, Title);
    	
    	//Generate the scene
    	Image i1 = new Image("res/ELEC.png");
    	Image i2 = new Image("res/COST.png");
    	Image i3 = new Image("res/CO2.png");
		
    	final HBox H = new HBox(25);
    	ImageView I_Watts = new ImageView(i1);
    	ImageView I_Cost = new ImageView(i2);
    	ImageView I_GHG = new ImageView(i3);
    	AnchorPane.setTopAnchor( H, 30.0 );
    	AnchorPane.setLeftAnchor( H, 0.0 );
    	AnchorPane.setRightAnchor( H, 0.0 );    	
    	H.setAlignment(Pos.CENTER);
    	H.setLayoutY(30);
    	H.getChildren().addAll(I_Watts,I_Cost,I_GHG);
    	
    	final HBox H2 = new HBox(25);
    	Label LblELEC = new Label("Current Electricity Usage");
    	Label LblCOST = new Label("Current Cost of Usage");
    	Label LblCO2 = new Label("Environmental Impact");
    	LblELEC.setMinWidth(290);
    	LblCOST.setMinWidth(290);
    	LblCO2.setMinWidth(290);
    	LblELEC.setFont(Font.font ("Arial", 20));
    	LblCOST.setFont(Font.font ("Arial", 20));
    	LblCO2.setFont(Font.font ("Arial", 20));
    	LblELEC.setAlignment(Pos.CENTER);
    	LblCOST.setAlignment(Pos.CENTER);
    	LblCO2.setAlignment(Pos.CENTER);
    	H2.getChildren().addAll(LblELEC,LblCOST,LblCO2);
    	H2.setAlignment(Pos.CENTER);
    	AnchorPane.setTopAnchor( H2, 40.0 );
    	AnchorPane.setLeftAnchor( H2, 0.0 );
    	AnchorPane.setRightAnchor( H2, 0.0 );    	
    	
    	// These labels are the static ones, so adding them to H3 moves them out of the previous
    	// visit's box, and they keep their last text.
    	CurrELEC.setMinWidth(290);
    	CurrCOST.setMinWidth(290);
    	CurrCO2.setMinWidth(290);
    	CurrELEC.setFont(Font.font ("Arial", 35));
    	CurrCOST.setFont(Font.font ("Arial", 35));
    	CurrCO2.setFont(Font.font ("Arial", 35));
    	CurrELEC.setAlignment(Pos.CENTER_RIGHT);
    	CurrCOST.setAlignment(Pos.CENTER_RIGHT);
    	CurrCO2.setAlignment(Pos.CENTER_RIGHT);
    	
    	final HBox H3 = new HBox(25);
    	H3.getChildren().addAll(CurrELEC,CurrCOST,CurrCO2);
    	H3.setAlignment(Pos.CENTER);
    	H3.setLayoutY(100);
    	AnchorPane.setTopAnchor( H3, 100.0 );
    	AnchorPane.setLeftAnchor( H3, -20.0 );
    	AnchorPane.setRightAnchor( H3, 0.0 );    	    	
    	H3.setLayoutX(-15);
    	
    	HBox ModeBox = new HBox(1.5);
    	EnergyLive = new Button("Energy");
    	Label Mode = new Label("Viewing Mode:");
    	Mode.setFont(Font.font("Arial", 18));
    	// Writes the shared CommonData.ViewingMode, which the historical view also reads, then
    	// redraws so the axis and the disabled button follow the new mode.
    	EnergyLive.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				CommonData.ViewingMode = "Energy";
				ReloadLiveGraph();
			}
		});
    	CostLive = new Button("Cost");
    	CostLive.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				CommonData.ViewingMode = "Cost";
				ReloadLiveGraph();
			}
		});
    	ModeBox.getChildren().addAll(Mode,EnergyLive,CostLive);
    	ModeBox.setLayoutY(100);
    	ModeBox.setAlignment(Pos.CENTER);
    	AnchorPane.setTopAnchor( ModeBox, 180.0 );
    	AnchorPane.setLeftAnchor( ModeBox, 0.0 );
    	AnchorPane.setRightAnchor( ModeBox, 0.0 );    	    	

    	// Starting values only; ReloadLiveGraph below sets the label, bound and formatter again
    	// for the current mode.
    	LiveYAxis.setLabel("KwH");
    	LiveYAxis.setLayoutY(10);
    	LiveYAxis.setUpperBound(9);
    	// The previous chart was removed with the cleared MainContent; the static axes are handed
    	// to this new chart.
    	LiveGraph = new LineChart<String, Number>(GenerateLiveXAxis(), LiveYAxis);
    	LiveGraph.setPrefSize(540, 235);
    	AnchorPane.setBottomAnchor( LiveGraph, 10.0 );
    	AnchorPane.setTopAnchor( LiveGraph, 210.0 );
    	AnchorPane.setLeftAnchor( LiveGraph, 0.0 );
    	AnchorPane.setRightAnchor( LiveGraph, 0.0 );    	    	
    	
    	MainContent.getChildren().addAll(H,H2,H3,ModeBox,LiveGraph);
    	    	    	    	
    	// Draws whatever readings are already queued so the chart is not blank until the next
    	// LiveData message.
    	ReloadLiveGraph();


	}	
	
	/**
	 * Redraws the live chart from Handler_GraphData.ProcessLive and sets the Y axis for the
	 * viewing mode. It is called when the live view is built, by the Energy and Cost buttons, and
	 * for each LiveData message. Apart from the auto-ranging line, nothing changes unless ViewMode
	 * is "Live".
	 */
	public static void ReloadLiveGraph()
	{
		ObservableList<XYChart.Series<String,Number>> OD;
		// GenerateLiveXAxis gives the axis a single placeholder category; once readings exist,
		// auto-ranging lets the categories come from the data.
		if(CommonData.LiveQueue.size() != 0 )   LiveXAxis.setAutoRanging(true);
		//Generate Data Object
		if(ViewMode == "Live")
		{
	    	OD = Handler_GraphData.ProcessLive();
	    	
	    	//Configure Axis labelling based on the viewing mode.
	    	if(CommonData.ViewingMode == "Cost")
	    	{
	    		CostLive.setDisable(true);
	    		EnergyLive.setDisable(false);
	    		LiveYAxis.setLabel("Cost");
	    		LiveYAxis.setUpperBound(LiveYAxis.upperBoundProperty().doubleValue() - 1);
	    		LiveYAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(LiveYAxis) {
				    @Override public String toString(Number object) {
				        // Shows the currency prefix with three decimals, so a tick at 0.25 reads
				        // as the prefix followed by "0.250".
				        return String.format(CommonData.GetCurrencyMajor() + "%1$.3f", object);
				    }
	    		});
	    	}
	    	else
	    	{
	    		EnergyLive.setDisable(true);
	    		CostLive.setDisable(false);
	    		LiveYAxis.setLabel("KwH");
	    		LiveYAxis.setUpperBound(9);
	    		LiveYAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(LiveYAxis) {
				    @Override public String toString(Number object) {
				        // Three decimals, so a tick at 1.5 reads "1.500".
				        return String.format("%1$2.3f", object);
				    }
	    		});
	    		

	    		
	    		// With an empty queue the axis stays in KwH, as set just above.
	    		if(CommonData.LiveQueue.size() > 0)
	    		{
	    			//Aim to find the peak value of our queue
	    			Data_Live Max = null;
	    			
		    		for(Data_Live LD : CommonData.LiveQueue)
		    		{
		    			// The first reading seeds Max, and the strict greater-than keeps the
		    			// earliest reading when several share the peak.
		    			if(Max == null)    Max = LD;
		    			if(LD.Watts > Max.Watts)    Max = LD;
		    		}
		    		
		    		// A peak under 1000 W switches the ticks to watts; for example, a peak of 850
		    		// W passes this test, while one of exactly 1000 W keeps the KwH labels.
		    		if(Max.Watts < 1000) //Change axis to Watts from Kwh
		    		{
			    		LiveYAxis.setLabel("Watts");
			    		LiveYAxis.setUpperBound(9);
			    		LiveYAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(LiveYAxis) {
						    @Override public String toString(Number object) {
						        // Multiplies the plotted value by 1000, so a tick at 0.5 reads
						        // "500".
						        return new DecimalFormat("###").format(object.floatValue() * 1000);
						    }
			    		});
		    		}
	    		}


	    	}
			// Animation is off so that each frequent replacement appears at once, without a
			// transition.
			LiveGraph.setAnimated(false);
			// Replaces the whole series list, not individual points.
			LiveGraph.setData(OD);

		}
		
	}

	/**
	 * Returns the shared LiveXAxis with the single category "Awaiting Data...", because the list
	 * is always empty when it is checked.
	 */
	private static Axis<String> GenerateLiveXAxis()
	{
		
    	ArrayList<String> list = new ArrayList<String>();
    	
    	if(list.size() == 0)    list.add("Awaiting Data...");
 
    	CategoryAxis C = LiveXAxis;
    	ObservableList<String> O = FXCollections.observableList(list);
    	try
    	{
    		C.setCategories(O);
    	}//Catch Error (at time of excecution - race error possible
    	catch(IllegalArgumentException e)  {}
		return C;

	}
	
	/**
	 * Writes the newest reading into the three value labels. CommonData.LiveQueue must not be
	 * empty, since get(size() - 1) would throw on an empty queue. It is called only for LiveData
	 * messages, after ReloadLiveGraph.
	 */
	private static void ReloadLiveLabels()
	{
		Data_Live Last = CommonData.LiveQueue.get(CommonData.LiveQueue.size() - 1);
		
		float Watts = (float) Last.Watts;
		float Cost = Last.Cost;
		// CO2 per hour is watts times GHGFactor divided by 1000; for example, 2500 W with a factor
		// of 0.5 gives 1.25, shown as "1.25kg /hr".
		float GHG = (float) (Last.Watts * CommonData.GHGFactor);
		GHG = GHG / 1000;
		DecimalFormat df = new DecimalFormat("##.##");
		// CEILING rounds up, so 1234 W becomes 1.234 and then shows as "1.24kw".
		df.setRoundingMode(RoundingMode.CEILING);
		DecimalFormat df2 = new DecimalFormat("###");
		// Exactly 1000 W takes the watts branch and shows as "1000w"; 1001 W shows as "1kw" after
		// rounding up.
		if(Watts > 1000)
		{
			CurrELEC.setText(df.format(Watts / 1000) + "kw");
		}
		else
		{
			CurrELEC.setText(df2.format(Watts) + "w");
		}
		
		// Costs up to and including 1 are shown in minor units, so 0.5 reads "50" plus the minor
		// symbol and 1.0 reads "100"; 1.5 reads as the major prefix with "1.5".
		if(Cost > 1)
		{
			CurrCOST.setText(CommonData.GetCurrencyMajor() + df.format(Cost) + " /hr");
		}
		else
		{
			CurrCOST.setText(df.format(Cost * 100) + CommonData.GetCurrencyMinor() + " /hr");
		}

 
		// Uses up to three decimals with DecimalFormat's default half-even rounding, unlike the
		// ceiling used above.
		CurrCO2.setText(new DecimalFormat("#.###").format(GHG) + "kg /hr");
	}

	/**
	 * Builds the settings form in two columns: right-aligned labels and left-aligned inputs. The
	 * rows line up only because both columns use spacing 20 and a minimum height of 25. Values are
	 * read only when Save Settings calls FinaliseSettings.
	 */
	private static void GenerateOptionsContent()
	{
		ViewMode = "Options";
		//Graphics used
		MainButton.setGraphic(new ImageView(new Image("res/Monitr.png")));
		GraphsButton.setGraphic(new ImageView(new Image("res/Historicals.png")));
    	OptionsButton.setGraphic(new ImageView(new Image("res/Settings_SELECTED.png")));
		
		//Initialise the scene pane
    	MainContent.getChildren().clear();
    	
    	//Title label

    	Label T = new Label("Configuration");
    	T.setFont(Font.font ("Arial", 50));  
    	SceneHeader.getChildren().set(1, T);

    	//Scene
    	final HBox SettingsContent = new HBox(10);
    	AnchorPane.setTopAnchor(SettingsContent, 40.0);
    	AnchorPane.setBottomAnchor(SettingsContent, 10.0);
    	AnchorPane.setLeftAnchor(SettingsContent, 0.0);
    	AnchorPane.setRightAnchor(SettingsContent, 0.0);
    	SettingsContent.setAlignment(Pos.TOP_CENTER);
    	
        VBox SettingsLabels = new VBox(20);
        SettingsLabels.setAlignment(Pos.TOP_RIGHT);
        VBox SettingsValues = new VBox(20);
        SettingsValues.setAlignment(Pos.TOP_LEFT);
        
        //Setup Voltage Field
        Label VoltLabel = new Label("Property Voltage:");
        VoltLabel.setFont(Font.font ("Arial", 20));  
        VoltLabel.setMinHeight(25);
        VoltLabel.setAlignment(Pos.TOP_RIGHT);
        VoltSet = new TextField();
        VoltSet.setText(Integer.toString(CommonData.Voltage));
        VoltSet.setMinHeight(25);
        VoltSet.setAlignment(Pos.TOP_LEFT);
        VoltSet.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Only digits are accepted, and typing anything else restores the previous text.
                // An empty field is still allowed, and FinaliseSettings then saves nothing.
                if (!newValue.matches("^\\d*$")) {
                	// Setting the text fires this listener again with the old value, which passes
                	// the check, so the restore does not loop.
                	VoltSet.setText(oldValue);

                }
            }
        });           
        
        SettingsLabels.getChildren().add(VoltLabel);
        SettingsValues.getChildren().add(VoltSet);
        
        //Setup Power Factor Field
        Label PowerfLabel = new Label("Power Factor:");
        PowerfLabel.setFont(Font.font ("Arial", 20));  
        PowerfLabel.setMinHeight(25);
        PowerfLabel.setAlignment(Pos.TOP_RIGHT);
        PowerfSet = new TextField();
        PowerfSet.setText(String.format("%.02f", CommonData.PowerFactor));
        // %.02f follows the default locale and can give a comma, as in "0,90"; the comma is
        // changed to "." so that the input filter and Float.parseFloat accept the text.
        PowerfSet.setText(PowerfSet.getText().replace(',', '.'));
        PowerfSet.setMinHeight(25);
        PowerfSet.setAlignment(Pos.TOP_LEFT);
        PowerfSet.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Allows digits with at most one '.', including empty text and a lone ".", which
                // FinaliseSettings refuses.
                if (!newValue.matches("^\\d*(\\.\\d*)?$")) {
                	PowerfSet.setText(oldValue);

                }
            }
        });   	                
        
        SettingsLabels.getChildren().add(PowerfLabel);
        SettingsValues.getChildren().add(PowerfSet);
                
        //Setup Carbon Emissions Field
        Label Co2Label = new Label("CO2 per KwH:");
        Co2Label.setFont(Font.font ("Arial", 20));  
        Co2Label.setMinHeight(25);
        Co2Label.setAlignment(Pos.TOP_RIGHT);
        Co2Set = new TextField();
        Co2Set.setText(String.format("%.02f", CommonData.GHGFactor));
        Co2Set.setText(Co2Set.getText().replace(',', '.'));
        Co2Set.setMinHeight(25);
        Co2Set.setAlignment(Pos.TOP_LEFT);
        Co2Set.textProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // Same rule as the power factor field: digits with at most one '.'.
                if (!newValue.matches("^\\d*(\\.\\d*)?$")) {
                	Co2Set.setText(oldValue);

                }
            }
        });   
        
        SettingsLabels.getChildren().add(Co2Label);
        SettingsValues.getChildren().add(Co2Set);
                
        //Setup Currency Control
        ObservableList<String> options = FXCollections.observableArrayList("AUD","EUR","GBP","USD", "ZAR");
        // Raw ComboBox, so getValue returns Object, which is why FinaliseSettings calls toString
        // on it.
        currencyComboBox = new ComboBox(options);
        currencyComboBox.setValue(CommonData.CurrencyCode);
        currencyComboBox.setMinHeight(25);
        Label currencyLabel = new Label("Currency:");
        currencyLabel.setFont(Font.font ("Arial", 20));  
        currencyLabel.setMinHeight(25);
        currencyLabel.setAlignment(Pos.TOP_RIGHT);

        SettingsLabels.getChildren().add(currencyLabel);
        SettingsValues.getChildren().add(currencyComboBox);
        
        //Import button
        Button IMPORTButton = new Button("Import Old Data");
        IMPORTButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) 
			{
				FileChooser fileChooser = new FileChooser();
				fileChooser.setTitle("Select Old Software Database File");
				// Without the old program's folder, the dialog opens where the platform chooses.
				File Folder = new File("C:\\programdata\\2SE");
				if(Folder.isDirectory())    fileChooser.setInitialDirectory(Folder);
				
				// The dialog is owned by the current window; a null result means the user
				// cancelled, and nothing is sent.
				File file = fileChooser.showOpenDialog(SceneContent.getScene().getWindow());
				if(file != null)
				{
					Status.setText("Import in progress - please wait...");
					// The path is appended straight after "StartImport" with no separator;
					// RcvMessage shows progress for messages containing "Importing" and the
					// "ImportComplete" message.
					CommonData.SendMsg("StartImport" + file.getPath());
				}
			}
		});  
        
		SettingsValues.getChildren().add(IMPORTButton);
        
        //Save Button
        Label SaveLabel = new Label(" ");
        SaveLabel.setFont(Font.font ("Arial", 20));  
        Button SaveSettingsButton = new Button("Save Settings");
        SaveSettingsButton.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) 
			{
				FinaliseSettings();
			}
		});  
                
        SettingsLabels.getChildren().add(SaveLabel);
        SettingsValues.getChildren().add(SaveSettingsButton);

        //Final Assembly of Content Window
    	SettingsContent.getChildren().addAll(SettingsLabels, SettingsValues);
    	MainContent.getChildren().addAll(SettingsContent);
	}

	/**
	 * Parses all four inputs before CommonData.setSettings runs, because Java evaluates the
	 * arguments first. Any NumberFormatException, including one from empty text or a lone ".",
	 * shows an error and queues nothing. The UPDATE statements are built from the CommonData
	 * fields as setSettings stored them, not from the raw text. The settings view must have been
	 * built, since the fields are read directly.
	 */
	public static void FinaliseSettings()
	{
		//Save values from fields into Common Data Class
		try {
			CommonData.setSettings(Integer.parseInt(VoltSet.getText()), 
									currencyComboBox.getValue().toString(), 
									Float.parseFloat("0.125"),
									Float.parseFloat(PowerfSet.getText()),
									Float.parseFloat(Co2Set.getText()));
		} catch (NumberFormatException e) {
			Alert A = new Alert(Alert.AlertType.ERROR, "Please enter a number in each field.", ButtonType.OK);
			A.show();
			return;
		}

		//Dump to DB
		String SQL = "UPDATE Settings SET Value=\'" + CommonData.Voltage + "\' WHERE SettingName = \'Voltage\'";
		// Each statement is inserted at index 0, ahead of earlier entries, so after all five the
		// queue starts with GHG_Factor, then Power_Factor, TariffRate, CurrencyCode and Voltage.
		CommonData.SQLQueue.add(0, SQL);
		
		SQL = "UPDATE Settings SET Value =\'" + CommonData.CurrencyCode + "\' WHERE SettingName = \'CurrencyCode\'";
		CommonData.SQLQueue.add(0, SQL);
		
		SQL = "UPDATE Settings SET Value =\'" + CommonData.TariffRate + "\' WHERE SettingName = \'TariffRate\'";
		CommonData.SQLQueue.add(0, SQL);
		
		SQL = "UPDATE Settings SET Value =\'" + CommonData.PowerFactor + "\' WHERE SettingName = \'Power_Factor\'";
		CommonData.SQLQueue.add(0, SQL);
		
		SQL = "UPDATE Settings SET Value =\'" + CommonData.GHGFactor + "\' WHERE SettingName = \'GHG_Factor\'";
		CommonData.SQLQueue.add(0, SQL);
		
		Alert alert = new Alert(Alert.AlertType.INFORMATION, "Settings Saved.", ButtonType.OK);
		alert.setHeaderText(null);
		alert.setTitle("Settings");
		// showAndWait keeps the handler here until the alert is closed; the error alert above uses
		// show and does not wait.
		alert.showAndWait();
	}

	
	/**
	 * Builds the historical view and puts its own CSV export box in the popup, in place of the one
	 * an earlier visit put there.
	 */
	private static void GenerateHistContent()
	{
		MainContent.getChildren().clear();
		// Set so that HistData messages redraw this view; ReloadHistGraph below relies on the
		// chart being at index 1 of MainContent.
		ViewMode = "Hist";
		//Graphics used
		MainButton.setGraphic(new ImageView(new Image("res/Monitr.png")));
		GraphsButton.setGraphic(new ImageView(new Image("res/Historicals_SELECTED.png")));
    	OptionsButton.setGraphic(new ImageView(new Image("res/Settings.png")));
    	
    	//Title label

    	Label T = new Label("Historical Usage: 24 Hours");
    	T.setFont(Font.font ("Arial", 50));  
    	// T is captured by the Reload Data handler, which rewrites it to match the span.
    	SceneHeader.getChildren().set(1, T);
    	
    	//Generate the scene
    	HBox DateBox = new HBox(1.5);
    	Label Date = new Label("Date:");
    	Date.setFont(Font.font("Arial",18));
    	DatePicker DP = new DatePicker();
		// The handler is empty; a picked date takes effect only when Reload Data is pressed.
		DP.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {

			}
		});
		DP.setValue(LocalDate.now());
		// Today's date is the default, replaced by the last applied date so that a revisit shows
		// the same day.
		if(CommonData.DateSelected != null)    DP.setValue(CommonData.DateSelected);

    	DateBox.getChildren().addAll(Date,DP);
		    	
    	HBox TimeBox = new HBox(1.5);
    	Label Span = new Label("Timespan:");
    	Span.setFont(Font.font("Arial",18));
    	Day = new Button("24H");
    	// The span buttons only record the choice and set which button is disabled; nothing is
    	// redrawn until the next ReloadHistGraph.
    	Day.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				SpanSelected = "1D";
				
				Day.setDisable(true);
		    	Week.setDisable(false);
		    	Month.setDisable(false);
		    	Year.setDisable(false);
				
			}
		});
    	Week = new Button("1W");
    	Week.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				SpanSelected = "1W";
		    	Day.setDisable(false);
		    	Week.setDisable(true);
		    	Month.setDisable(false);
		    	Year.setDisable(false);
			}
		});
    	Month = new Button("1M");
    	Month.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				SpanSelected = "1M";
		    	Day.setDisable(false);
		    	Week.setDisable(false);
		    	Month.setDisable(true);
		    	Year.setDisable(false);
			}
		});
    	Year = new Button("1Y");
    	Year.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				SpanSelected = "1Y";
		    	Day.setDisable(false);
		    	Week.setDisable(false);
		    	Month.setDisable(false);
		    	Year.setDisable(true);
			}
		});
    	TimeBox.getChildren().addAll(Span,Day,Week,Month,Year);   	
    	
    	HBox ModeBox = new HBox(1.5);
    	Energy = new Button("Energy");
    	Label Mode = new Label("Viewing Mode:");
    	Mode.setFont(Font.font("Arial", 18));
    	// Sets the same CommonData.ViewingMode as the live view's buttons, without redrawing here.
    	Energy.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				CommonData.ViewingMode = "Energy";
				Energy.setDisable(true);
				Cost.setDisable(false);
			}
		});
    	Cost = new Button("Cost");
    	Cost.setOnAction(new EventHandler<ActionEvent>() {
			
			@Override
			public void handle(ActionEvent event) {
				CommonData.ViewingMode = "Cost";
				Energy.setDisable(false);
				Cost.setDisable(true);
			}
		});
    	ModeBox.getChildren().addAll(Mode,Energy,Cost);
    	
    	HBox RegraphBox = new HBox(10);
    	Button Regraph = new Button("Reload Data");
    	Regraph.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {               
				// CommonData.Span is updated only here, so the span buttons alone do not change
				// it.
				CommonData.Span = SpanSelected;
				// A cleared picker goes back to the date shown.
				if(DP.getValue() == null)    DP.setValue(CommonData.DateSelected);
				if(SpanSelected == "1D")T.setText("Historical Usage: 24 Hours");	
				if(SpanSelected == "1W")T.setText("Historical Usage: 7 Days");	
				if(SpanSelected == "1M")T.setText("Historical Usage: 1 Month");	
				// For a yearly span the title takes the year from the picker.
				if(SpanSelected == "1Y")T.setText("Historical Usage: Monthly Totals (" + DP.getValue().getYear() + ")");	
				// Stored so that a later visit opens the picker on this date.
				CommonData.DateSelected = DP.getValue();
				
				ReloadHistGraph();
			}
		});
    	
    	// Centered before it is shown; the Export button shows it over the current window.
    	CSVDialog.centerOnScreen();
    	
    	Label T1 = new Label("Export Data from:");
    	DatePicker DPC1 = new DatePicker();
    	
    	Label T2 = new Label("to:");
    	DatePicker DPC2 = new DatePicker();
    	
    	Button ExportConfirm = new Button("Export!");
    	ExportConfirm.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Hidden before the dates are checked, so after the error alert the user must open
				// the export box again.
				CSVDialog.hide();
				if(DPC1.getValue() != null && DPC2.getValue() != null)
				{
					Status.setText("Exporting - please wait...");
					// RcvMessage shows progress for "ExportUpdate" messages and writes the file
					// for "Export2".
					Main.CSV.ExportData(DPC1.getValue(), DPC2.getValue());
				}
				else
				{
					//Show alert
					Alert A = new Alert(Alert.AlertType.ERROR,  "Please select two dates.", ButtonType.OK);
	    			A.show();
				}
			}
		});
    	
    	Button ExportCancel = new Button("Cancel");
    	ExportCancel.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				CSVDialog.hide();	
			}
		});
    	
		HBox H1 = new HBox(10);
		H1.setStyle("-fx-background-color: #FFFFFF; -fx-border-color: #DDDDDD; -fx-border-width: 1 1 1 1");
    	H1.setMinHeight(50);
    	H1.setMinWidth(700);
    	H1.setAlignment(Pos.CENTER);
    	H1.getChildren().addAll(T1,DPC1,T2,DPC2,ExportConfirm,ExportCancel);

    	// setAll drops the box from an earlier visit, whose date pickers and handlers belong to a
    	// view that is gone.
    	CSVDialog.getContent().setAll(H1);
    	
    	Button Export = new Button("Export to CSV");
    	Export.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Returns early so a second click does not show the popup again while it is open.
				if(CSVDialog.isShowing())   return;

				CSVDialog.show(SceneContent.getScene().getWindow());
			}
		});
    	RegraphBox.getChildren().addAll(Regraph,Export);

    	
    	
    	//Generate the GP which wraps up all the boxes
    	HBox GP = new HBox(40);
    	GP.setLayoutY(108);
    	GP.setLayoutX(100);
    	GP.setPrefSize(540, 30);
    	GP.setAlignment(Pos.BASELINE_CENTER);
    	AnchorPane.setTopAnchor( GP, 10.0 );
    	AnchorPane.setLeftAnchor( GP, 0.0 );
    	AnchorPane.setRightAnchor( GP, 0.0 );
    	// GP becomes child 0 and the chart child 1 of MainContent; ReloadHistGraph depends on that
    	// order.
    	GP.getChildren().addAll(DateBox,TimeBox,ModeBox,RegraphBox);

    	// Placeholder chart that holds index 1 until ReloadHistGraph puts its own chart there.
    	HistGraph = new BarChart<String, Number>(new CategoryAxis(), new NumberAxis()); //Blank graph - will contain XYChart.Series<String,Num>
    	HistGraph.setLayoutX(100);
    	HistGraph.setLayoutY(140);
		HistGraph.setPrefSize(540, 175);
    	AnchorPane.setTopAnchor( HistGraph, 40.0 );
    	AnchorPane.setLeftAnchor( HistGraph, 0.0 );
    	AnchorPane.setBottomAnchor( HistGraph, 10.0 );
    	AnchorPane.setRightAnchor( HistGraph, 0.0 );
    	MainContent.getChildren().addAll(GP, HistGraph);
    	
    	ReloadHistGraph();

	}
	
	/**
	 * Asks Handler_GraphData for the series of SpanSelected, builds new axes and a new BarChart,
	 * and swaps the chart into MainContent at index 1. If the first point's X value is "Loading
	 * Data...", history is requested and the chart stays empty until a HistData message calls this
	 * again. The result needs at least one series with at least one point, since both get(0) calls
	 * would throw otherwise.
	 */
	protected static void ReloadHistGraph()
	{        	
    	ObservableList<XYChart.Series<String,Number>> OD = Handler_GraphData.ProcessResults(SpanSelected);

		Axis<String> xAxis = GenerateXAxis(OD);
		NumberAxis yAxis = GenerateYAxis();
		if(CommonData.ViewingMode == "Energy")
		{
			yAxis.setLabel("KwH");
    		yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
			    @Override public String toString(Number object) {
			        // Divides by 1000 with three decimals, so a tick at 2500 reads "2.500".
			        return String.format("%1$.3f", object.floatValue() / 1000);
			    }
    		});
		}
		if(CommonData.ViewingMode == "Cost")
		{
			final DecimalFormat df = new DecimalFormat("##.##");
			yAxis.setLabel("Cost");
    		yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
			    @Override public String toString(Number object) {
			        // Ticks above 1 show the major prefix, so 2.5 reads as the prefix with "2.5";
			        // ticks at or below 1 show minor units, so 0.75 reads "75" and 1 reads "100"
			        // with the minor symbol.
			        if(object.floatValue() > 1)    return CommonData.GetCurrencyMajor() + df.format(object.floatValue());
			    	return df.format(object.floatValue() * 100) + CommonData.GetCurrencyMinor();
			    }
    		});
		}
		// A new chart is made on each reload instead of changing the axes of the current one.
		HistGraph = new BarChart<String, Number>(xAxis, yAxis);
		HistGraph.setLayoutX(100);
		HistGraph.setLayoutY(138);
		HistGraph.setPrefSize(540, 175);
		AnchorPane.setTopAnchor( HistGraph, 40.0 );
		AnchorPane.setLeftAnchor( HistGraph, 0.0 );
		AnchorPane.setBottomAnchor( HistGraph, 10.0 );
		AnchorPane.setRightAnchor( HistGraph, 0.0 );
		// Replaces the placeholder or the previous chart; the MainContent of the historical view
		// must already be showing, with the chart at index 1.
		MainContent.getChildren().set(1, HistGraph);
	
		XYChart.Data<String,Number> d = OD.get(0).getData().get(0);
		if(d.getXValue().equalsIgnoreCase("Loading Data..."))    Handler_GraphData.RequestHistory(SpanSelected);
		else    PopulateHistGraph(OD);
		
		//Disable selected button.
		if(SpanSelected == "1D")Day.setDisable(true);
		if(SpanSelected =="1W")Week.setDisable(true);
		if(SpanSelected == "1M")Month.setDisable(true);
		if(SpanSelected == "1Y")Year.setDisable(true);

		if(CommonData.ViewingMode == "Energy")Energy.setDisable(true);
		if(CommonData.ViewingMode == "Cost")Cost.setDisable(true);
		
	}

	private static NumberAxis GenerateYAxis()
	{
		// A fresh auto-ranging axis each call, so no formatter carries over from the last chart.
		return new NumberAxis();
	}

	/**
	 * Makes a new CategoryAxis whose categories are the first series' X values in order, or the
	 * single category "Awaiting Data..." when that series has no points.
	 */
	private static Axis<String> GenerateXAxis(ObservableList<XYChart.Series<String,Number>> OD)
	{

    	ArrayList<String> list = new ArrayList<String>();
    	if(OD.get(0).getData() != null)
    	{
	    	for(XYChart.Data<String, Number> S : OD.get(0).getData())
	    	{
	    		list.add(S.getXValue());
	    	}
    	}
    	
    	
    	if(list.size() == 0)    list.add("Awaiting Data...");
 
    	CategoryAxis C = new CategoryAxis();
    	ObservableList<String> O = FXCollections.observableList(list);
    	try
    	{
    		C.setCategories(O);
    	}//Catch Error (at time of excecution - race error possible
    	catch(IllegalArgumentException e)  {}
		return C;
	}


	private static void PopulateHistGraph(ObservableList<XYChart.Series<String,Number>> OD)
	{
    	// Must run after HistGraph has been replaced, so the data goes into the chart that is
    	// actually on screen.
    	HistGraph.setData(OD);
	}

	/**
	 * Dispatches status messages from other tasks. Each branch posts its work with
	 * Platform.runLater, since JavaFX nodes may only be changed on the JavaFX application thread.
	 * Exact messages are matched with equality and prefixed ones with contains. The first branch
	 * that matches wins, so the order of the tests matters.
	 */
	public void RcvMessage(final String message) {
		if(message == "LiveData")
		{

			//The usb task has sent a live reading, hence the graph and labels get reloaded.
			Platform.runLater(new Runnable()
			{
				@Override
				public void run() 
				{
					Status.setText("Receiving Live Data");
					ReloadLiveGraph();
					// Runs after the graph is redrawn; ReloadLiveLabels expects LiveQueue to hold
					// at least one reading.
					ReloadLiveLabels();
				}
			});
		}
		else if (message == "HistData")
		{
			Platform.runLater(new Runnable()
			{
				@Override
				public void run() 
				{
					// The chart belongs to the historical view, so a result that arrives after
					// leaving it waits there.
					if(ViewMode == "Hist")    ReloadHistGraph();
				}
			});
		}
		else if (message.contains("ExportUpdate"))
		{
			final String[] S = message.split(",");
			Platform.runLater(new Runnable()
			{
				@Override
				public void run() 
				{
					// A done count of zero marks the counting phase; a count that is not a number
					// throws on the JavaFX thread.
					if(Integer.parseInt(S[0].substring(12)) == 0)
					{
						Status.setText("Counting Lines - " + S[1]);
					}
					else
					{
						Status.setText("Exporting Line " + S[0].substring(12) + "/" + S[1]);
					}
				}
			});
		}
		else if (message.contains("Export2"))
		{
			Platform.runLater(new Runnable()
			{
				@Override
				public void run() 
				{
					FileChooser FC = new FileChooser();
					// Only a CSV filter is offered, and the dialog has no owner window.
					FC.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("CSV File","*.csv"));
							
					File Location = FC.showSaveDialog(null);
					
					// A cancelled save dialog ends here and leaves the status text unchanged.
					if(Location == null)    return;

					try(FileWriter FW = new FileWriter(Location.getPath())) {
						// substring(7) drops the 7-character "Export2" prefix, and the rest of the
						// message is written as the file's content, replacing any existing file;
						// try-with-resources closes the writer.
						FW.append(message.substring(7));
					} 
					catch (IOException e)
					{
						e.printStackTrace();
						Status.setText("Export Failed - please try saving in another location.");
						return;
					}
					
					Status.setText("Successfully Exported!");

				}
			});
		}
		else if (message == "USBCONNECT")
		{
			//The usb task has connected to the OWL USB device, and now send data up to this class.
			Platform.runLater(new Runnable()
			{
				@Override
				public void run() 
				{
					USBConnStatus.setText("Connected.");
					Status.setText("Downloading Historical Data - please wait");
				}
			});
		}
		else if (message.contains("USBSCAN"))
		{
			//USB task is scanning USB ports. Update the status bar with whatever it's scanning at the time
			Platform.runLater(new Runnable()
			{
				@Override
				public void run() 
				{
					// "USBSCAN" is 7 characters, so "USBSCANxyz" shows "Scanning: xyz".
					USBConnStatus.setText("Scanning: " + message.substring(7));
				}
			});
		}
		else if (message.contains("DEBUG"))
		{
			//Show the debug text in the status bar, then halt the UI thread
			Platform.runLater(new Runnable()
			{
				@Override
				public void run() 
				{
					// "DEBUG" is 5 characters; only the text after it is shown.
					USBConnStatus.setText(message.substring(5));
					
					while(true)
					{
						
					}
				}
			});
		}
		else if (message == "USBDISCONNECT")
		{
			Platform.runLater(new Runnable()
			{
				@Override
				public void run() 
				{
					// Resets both labels to their starting state, ready for the next connection.
					USBConnStatus.setText("Searching for OWL+USB...");
					Status.setText("Ready");
				}
			});
		}
		else if (message.contains("Importing"))
		{
			Platform.runLater(new Runnable()
			{
				final String[] S = message.split(",");
				@Override
				public void run() 
				{
					Status.setText("Importing lines " + S[1] + " to " + S[2]);
				}
			});
		}
		else if (message == "ImportComplete")
		{
			Platform.runLater(new Runnable()
			{
				@Override
				public void run() 
				{
					// Only the status text changes here; the import's later stages are not
					// reported in this class.
					Status.setText("Processing Import...");
				}
			});
		}
	}	
}
