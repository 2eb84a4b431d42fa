/*
 * Builds a JavaFX monitoring screen from static nodes that are reused across scenes: a header, a
 * left icon menu and a content pane, which are placed into a new Scene each time a view is chosen.
 * CreateScene(Stage, String) fills the content for the "Live", "Hist" or "Conf" view, and each
 * menu button calls it again to swap the stage's scene. The live view draws series from
 * Handler_GraphData.ProcessLive and readings from CommonData.LiveQueue. The history view draws a
 * bar chart from Handler_GraphData.ProcessResults. The options view writes settings into
 * CommonData and queues SQL on CommonData.SQLQueue. RcvMessage hands refreshes to the JavaFX
 * thread, and ViewMode, SpanSelected and CommonData.ViewingMode decide what each refresh touches.
 */
package scrapbook;

import com.selvetix.owlUSB.CONTROLLER.CommonData;
import com.selvetix.owlUSB.MODEL.Data_Live;
import com.selvetix.owlUSB.MODEL.Handler_GraphData;
import com.selvetix.owlUSB.MODEL.Main;

import java.awt.Toolkit;
import java.io.File;
import java.math.RoundingMode;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;

import javafx.application.Platform;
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
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;

/**
 * All UI state is held in static fields, so every use of this class shares one set of nodes; the
 * instance method RcvMessage also works only on that static state.
 */
public class Interface_Builder_OLD {

	
	
	/**
	 * The AWT toolkit supplies the screen size used to size the first scene and to place the live
	 * chart and mode row.
	 */
	static Toolkit T = Toolkit.getDefaultToolkit();
	/**
	 * Frame stacks Header above Screen, and Screen holds Menu beside Content; since a node has
	 * only one parent, adding Frame to each new root detaches it from the previous scene.
	 */
	static VBox Frame = new VBox(1);
	static HBox Header = new HBox(1);
	static HBox Screen = new HBox(1);
	static VBox Menu = new VBox(40);
	static AnchorPane Content = new AnchorPane();
	
	
	//Menu Buttons
	static Button MainButton;
	static Button GraphsButton;
	static Button OptionsButton;
	
	static Button ExitButton;
	

	
	//Viewing Mode
	private static String ViewMode;
		
	
	//Live View Elements
		static LineChart<String,Number> LiveGraph;
		/**
		 * Both live axes survive rebuilds of the live view, so the label, bound and tick formatter
		 * left by the last ReloadLiveGraph carry into the next chart.
		 */
		static NumberAxis LiveYAxis = new NumberAxis();
		static CategoryAxis LiveXAxis = new CategoryAxis();
		
		/**
		 * These value labels are static so the text written by ReloadLiveLabels persists when the
		 * live view is rebuilt; they show placeholders until the first reading arrives.
		 */
		private static Label CurrELEC = new Label("00.00kw");
		private static Label CurrCOST = new Label(CommonData.GetCurrencyMajor() + "0.00 /hr");
		private static Label CurrCO2 = new Label("0.00kg /hr");
		
		/**
		 * Recreated on every live view; ReloadLiveGraph disables whichever button matches the
		 * current viewing mode.
		 */
		static Button EnergyLive;
		static Button CostLive;
		
	//Historical Elements
		static String SpanSelected = "1D";
		
		/**
		 * Replaced with a new chart on every ReloadHistGraph, and always kept at child index 1 of
		 * Content.
		 */
		static BarChart<String, Number> HistGraph;
		
		/**
		 * At most one span button is disabled at a time, which marks the span that is selected.
		 */
		static Button Day;
		static Button Week;
		static Button Month;
		static Button Year;
		
		static Button Energy;
		static Button Cost;
		
	//Config Elements
		private static TextField VoltSet;
		/**
		 * These inputs exist only after the options view has been built; FinaliseSettings reads
		 * them.
		 */
		private static TextField TariffSet;
		private static TextField Co2Set;
		private static TextField PowerfSet;
		private static ComboBox currencyComboBox;
			
	
	/*
	 * Generate Frame and Scene
	 */
	public static Scene CreateScene(Stage S) {
		 

		
		 // Builds a white scene the size of the screen; it gives the two-argument overload a
		 // current scene to take its width and height from.
		 StackPane root = new StackPane();
		 
		 VBox Background = new VBox(0);
		
		 
		 Background.resize(T.getScreenSize().getWidth(), T.getScreenSize().getHeight());
		 Background.setStyle("-fx-background-color: #FFFFFF");  
		 
		 root.getChildren().add(Background); 
		 
		
		 Scene scene = new Scene(root, T.getScreenSize().getWidth() , T.getScreenSize().getHeight());
		 
		 try {
			// The stylesheet is resolved as a file URL relative to the working directory; a
			// MalformedURLException only prints a stack trace and the scene is returned without
			// the sheet.
			scene.getStylesheets().add(new File("Style.css").toURI().toURL().toExternalForm());
		} catch (MalformedURLException e) {
		
			e.printStackTrace();
		}
		 
		 
		 return scene;
	}
	
	/**
	 * Needs S to already show a scene, because that scene's width and height size both Screen and
	 * the new Scene that replaces it.
	 */
	public static Scene CreateScene(Stage S, String Mode) {

		// 100 pixels are left for the header row, whose minimum height is set to 98.
		Screen.resize(S.getScene().getWidth(), S.getScene().getHeight() - 100);
		Screen.setStyle("-fx-background-color: #000000");
	
		// Menu is empty only on the first call, so the buttons, header logo and Content sizing are
		// set up once and reused afterwards.
		if(Menu.getChildren().isEmpty()) {
			initialiseMenu(S); 
		}
		
		
	
		// Each view builder must run after the menu exists, because it swaps the menu button
		// graphics; a mode that matches none of the three leaves Content as the last view left it.
		if(Mode == "Live") {
			GenerateLiveContent();
		}
		if(Mode == "Hist") {
			GenerateHistContent();
		}
		if(Mode == "Conf") {
			GenerateOptionsContent();
		}
		// Clearing first keeps Menu at index 0 and Content at index 1 rather than adding
		// duplicates.
		Screen.getChildren().clear();
		Screen.getChildren().addAll(Menu, Content);
		
		Frame.getChildren().clear();
		Frame.getChildren().addAll(Header, Screen);
		Frame.setStyle("-fx-background-color: #000000"); 
		
		 StackPane root = new StackPane();
		 root.getChildren().add(Frame);
		
		 Scene scene = new Scene(root,S.getScene().getWidth() ,S.getScene().getHeight());
		 
		 try {
				scene.getStylesheets().add(new File("Style.css").toURI().toURL().toExternalForm());
			} catch (MalformedURLException e) {
			
				e.printStackTrace();
			}
		
		
		return scene;
	}
	
	
	/*
	 * Menu Builder
	 */
	private static void initialiseMenu(Stage S) {
	
		// Paths without a URL scheme are looked up on the classpath by the Image constructor.
		Image iMonitor = new Image("res/Monitr.png");
		Image iGraphs = new Image("res/Historicals.png");
		Image iConfig = new Image("res/Settings.png");
		Image iClose = new Image("res/Close.png");
		
		OptionsButton = new Button("",new ImageView(iConfig));
		OptionsButton.setStyle("-fx-background-color: transparent;");
		// Each menu handler builds a fresh scene for its view and sets it on the same stage, so
		// the sizes carry over from the scene being replaced.
		OptionsButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
 
				S.setScene(CreateScene(S, "Conf"));
				
			}
			
		});
		
		GraphsButton = new Button("",new ImageView(iGraphs));
		GraphsButton.setStyle("-fx-background-color: transparent;");
		GraphsButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
 
				S.setScene(CreateScene(S, "Hist"));
				
				
			}
			
		});
		
		MainButton = new Button("",new ImageView(iMonitor));
		MainButton.setStyle("-fx-background-color: transparent;");
		MainButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
 
				S.setScene(CreateScene(S, "Live"));
				
			}
			
		});
		
		ExitButton = new Button("",new ImageView(iClose));
		ExitButton.setStyle("-fx-background-color: transparent;");
		ExitButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
 
				// Shutdown is handed to Main.close.
				Main.close();
	
			}
			
		});
		
		
		Header.setStyle("-fx-background-color: #FFFFFF");
		// Screen was resized in CreateScene before this runs, so its width is already known here.
		Header.setMinWidth(Screen.getWidth());
		Header.setMinHeight(98); 
		Header.setAlignment(Pos.CENTER_LEFT);
		
		// The logo becomes header child 0; the view builders keep their title at index 1.
		ImageView IV = new ImageView(new Image("res/Header.png"));
		IV.setFitWidth(98);
		IV.setFitHeight(98);
		Header.getChildren().add(IV);
		
		
	
		Menu.setAlignment(Pos.CENTER);
		Menu.setMinHeight(Screen.getHeight());
		// The 70-pixel width matches the 70 subtracted from Content's width below.
		Menu.setMinWidth(70);
		Menu.setStyle("-fx-background-color: #FFFFFF");
		Menu.getChildren().add(MainButton);
		Menu.getChildren().add(GraphsButton);
		Menu.getChildren().add(OptionsButton);
		Menu.getChildren().add(ExitButton);
				
		
		
		Content.setStyle("-fx-background-color: #FFFFFF");
		// Content takes the remaining width beside the menu and is also 70 pixels shorter than
		// Screen.
		Content.setMinWidth(Screen.getWidth() - 70d);
        Content.setMinHeight(Screen.getHeight() - 70d);
		
		
        
        
        
	}
	
	/*
	 * Live Viewing Activity
	 */
	private static void GenerateLiveContent() {
	
		// ReloadLiveGraph redraws only while ViewMode is "Live", so live updates arriving during
		// other views leave the chart alone.
		ViewMode = "Live";
		
		//Set buttons to colour-based
		MainButton.setGraphic(new ImageView(new Image("res/Monitr_SELECTED.png")));
		GraphsButton.setGraphic(new ImageView(new Image("res/Historicals.png")));
		OptionsButton.setGraphic(new ImageView(new Image("res/Settings.png")));
		
		Content.getChildren().clear();
		
		//Prep header
				Label Title = new Label("Live Readings");
				Title.setFont(Font.font("Arial", 50));
				// The first live view finds only the logo and appends the title; later visits
				// replace the title at index 1.
				if(Header.getChildren().size() == 1) {
					Header.getChildren().add(Title);
				} else {
					Header.getChildren().set(1,Title);
				}
				
		Image iELEC = new Image("res/ELEC.png");
		Image iCOST = new Image("res/COST.png");
		Image iCO2 = new Image("res/CO2.png");
		
		
		// Content is an AnchorPane, so the rows are placed by absolute layoutY: icons at 30,
		// captions at 40 and values at 100.
		HBox H = new HBox(25);
		ImageView I_Watts = new ImageView(iELEC);
		ImageView I_Cost = new ImageView(iCOST);
		ImageView I_GHG = new ImageView(iCO2);
		
		H.getChildren().addAll(I_Watts,I_Cost,I_GHG);
		H.setMinWidth(Content.getMinWidth());
		H.setAlignment(Pos.CENTER);
		H.setLayoutY(30);
		
		
		HBox H2 = new HBox(25);
		Label LblELEC = new Label("Current Electricity Usage");
		Label LblCOST = new Label("Current Cost of Usage");
		Label LblCO2 = new Label("Environmental Impact");
		
		// A shared width of 290 keeps the icon, caption and value columns lined up across the
		// three rows.
		LblELEC.setMinWidth(290);
		LblCOST.setMinWidth(290);
		LblCO2.setMinWidth(290);
		
		LblELEC.setFont(Font.font("Arial", 20));
		LblCOST.setFont(Font.font("Arial", 20));
		LblCO2.setFont(Font.font("Arial", 20));
		
		LblELEC.setAlignment(Pos.CENTER);
		LblCOST.setAlignment(Pos.CENTER);
		LblCO2.setAlignment(Pos.CENTER);
		
		H2.getChildren().addAll(LblELEC,LblCOST,LblCO2);
		H2.setMinWidth(Content.getMinWidth());
		H2.setAlignment(Pos.CENTER);
		H2.setLayoutY(40);
		
		
		
		//Current Values Panel
		
		CurrELEC.setMinWidth(290);
		CurrCOST.setMinWidth(290);
		CurrCO2.setMinWidth(290);
		
		CurrELEC.setFont(Font.font("Arial", 35));
		CurrCOST.setFont(Font.font("Arial", 35));
		CurrCO2.setFont(Font.font("Arial", 35));
		
		// Right alignment with the -15 shift of the row moves the values toward the right edge of
		// each column.
		CurrELEC.setAlignment(Pos.CENTER_RIGHT);
		CurrCOST.setAlignment(Pos.CENTER_RIGHT);
		CurrCO2.setAlignment(Pos.CENTER_RIGHT);
		
		HBox H3 = new HBox(25);
		H3.getChildren().addAll(CurrELEC,CurrCOST,CurrCO2);
		H3.setMinWidth(Content.getMinWidth());
		H3.setAlignment(Pos.CENTER);
		H3.setLayoutY(100);
		H3.setLayoutX(-15);
		

		HBox ModeBox = new HBox(1.5);
		EnergyLive = new Button("Energy");
		Label Mode = new Label("Viewing Mode:");
		Mode.setFont(Font.font("Arial", 18));
		// Both mode buttons write the shared CommonData.ViewingMode, which the history view also
		// reads, then redraw so that the chosen button becomes disabled.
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
		// The mode row sits 50 pixels above one third of the screen height, and the chart starts
		// 20 pixels below it.
		ModeBox.setLayoutY((T.getScreenSize().getHeight() / 3) - 50);
		ModeBox.setMinWidth(Content.getMinWidth()); 
		ModeBox.setAlignment(Pos.CENTER);
		
		//Live Graph Panel
			
		LiveYAxis.setLabel("KwH");
		LiveYAxis.setLayoutY(10);
		LiveYAxis.setUpperBound(9);
		// GenerateLiveXAxis resets the shared category axis to a single placeholder category
		// before the new chart takes it.
		LiveGraph = new LineChart<String, Number>(GenerateLiveXAxis(), LiveYAxis);
		LiveGraph.setLayoutY(T.getScreenSize().getHeight() / 3 - 30);
		LiveGraph.setLayoutX(25);
		
		LiveGraph.setMinHeight(T.getScreenSize().getHeight() / 2);
		LiveGraph.setMinWidth(Content.getMinWidth() - 50);
		
		Content.getChildren().addAll(H, H2, H3, ModeBox, LiveGraph);
		

	
		// Draws once at build time so the axis labels and button states match the current viewing
		// mode.
		ReloadLiveGraph();
		
	}
	

	
	/**
	 * Takes the live series from Handler_GraphData.ProcessLive and sets the y-axis label, bound
	 * and tick format for CommonData.ViewingMode. It runs when the live view is built, when a mode
	 * button is pressed and on each "LiveData" message.
	 */
	public static void ReloadLiveGraph() {
		

		
		
		// Once any reading is queued, the x axis switches to auto-ranging so its categories follow
		// the data instead of the placeholder.
		if(CommonData.LiveQueue.size() != 0) {
			LiveXAxis.setAutoRanging(true);
		}
		//Process Data
		
			if (ViewMode == "Live") {
			

				
				ObservableList<XYChart.Series<String,Number>> OD = Handler_GraphData.ProcessLive();


				
				//Update graph
				if(CommonData.ViewingMode == "Cost") {
					
					CostLive.setDisable(true);
					EnergyLive.setDisable(false);
					
					LiveYAxis.setLabel("Cost");
					LiveYAxis.setUpperBound(LiveYAxis.upperBoundProperty().doubleValue() - 1);
					
					//Formatting Display
					LiveYAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(LiveYAxis) {
					    @Override
					    public String toString(Number object) {
					    	// The currency symbol is placed before three decimals, so a tick of
					    	// 0.125 reads as the symbol followed by 0.125.
					    	return String.format(CommonData.GetCurrencyMajor()+"%1$.3f",object);
					    }
					});
				} else {
					EnergyLive.setDisable(true);
					CostLive.setDisable(false);
					LiveYAxis.setLabel("KwH");
					LiveYAxis.setUpperBound(9);
					
					//Formatting Display
					LiveYAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(LiveYAxis) {
					    @Override
					    public String toString(Number object) {
					    	// A tick of 1.5 is shown as 1.500.
					    	return String.format("%1$2.3f",object);
					    }
					});
					// Finds the reading with the highest Watts; the first element seeds Max, and
					// later readings replace it only when strictly higher.
					if(CommonData.LiveQueue.size() > 0) {
						Data_Live Max = null;
						for(Data_Live LD : CommonData.LiveQueue) {
							if(Max == null) {
								Max = LD;
							}
							
							if(LD.Watts > Max.Watts) {
								Max = LD;
							}
							
						}
						// When every queued reading is below 1000 W, the axis is relabelled Watts
						// and each tick is multiplied by 1000 and shown as a whole number, so a
						// tick of 0.25 reads 250.
						if(Max.Watts < 1000) {
							LiveYAxis.setLabel("Watts");
							LiveYAxis.setUpperBound(9);
							
							//Formatting Display
							LiveYAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(LiveYAxis) {
							    @Override
							    public String toString(Number object) {
							    	return new DecimalFormat("###").format(object.floatValue() * 1000);
							    }
							});
						}
					}
				} 
					// With animation off, each new data list is drawn at once.
					LiveGraph.setAnimated(false);
					LiveGraph.setData(OD);
				
					
			}
		

	}
	
	/**
	 * Points the shared live x axis at a one-item list holding the placeholder; an
	 * IllegalArgumentException from setCategories is ignored and the axis is returned unchanged.
	 */
	private static Axis<String> GenerateLiveXAxis() {
		
		ArrayList<String> list = new ArrayList<String>();
		
		if(list.size() == 0) {
			list.add("Awaiting Data...");
		}
		ObservableList<String> O = FXCollections.observableList(list);
		
		try {
			LiveXAxis.setCategories(O);
		} catch (IllegalArgumentException e) {
	
		}
		return LiveXAxis;
	}
	
	private static void ReloadLiveLabels() {
		
		// Uses the last element of LiveQueue, so the queue must be non-empty; RcvMessage calls
		// this only on a "LiveData" message.
		Data_Live Last = CommonData.LiveQueue.get(CommonData.LiveQueue.size() - 1);
		
		float Watts = (float) Last.Watts;
		float Cost = Last.Cost;
		// CO2 is Watts times the factor divided by 1000; for example, 2000 W with a factor of 0.5
		// gives 1.0 kg per hour.
		float GHG =  (float) (Last.Watts * CommonData.GHGFactor);
				GHG /= 1000;
		
		DecimalFormat df = new DecimalFormat("##.##");
		// Rounding up means 1234 W shows as 1.234 kW rounded to 1.24.
		df.setRoundingMode(RoundingMode.CEILING);
		
		DecimalFormat df2 = new DecimalFormat("###");

		// Only readings strictly above 1000 W switch to kilowatts; 1000 W itself shows as 1000w
		// and 850 shows as 850w.
		if(Watts > 1000) {
			CurrELEC.setText(df.format(Watts / 1000)+ "kw");
		} else {
			CurrELEC.setText(df2.format(Watts)+ "w");
		}
		
		
		// A cost of 1 or less is shown in minor units, so 0.456 becomes 45.6 followed by the minor
		// currency suffix.
		if(Cost > 1) {
			CurrCOST.setText(CommonData.GetCurrencyMajor() + df.format(Cost) + " /hr");
		} else {
			CurrCOST.setText(df.format(Cost * 100) + CommonData.GetCurrencyMinor() + " /hr");
		}
		
		CurrCO2.setText(new DecimalFormat("#.###").format(GHG) + "kg /hr");
		
	}
	
	/*
	 * Options Elements
	 */
	private static void GenerateOptionsContent() {
	
		// Leaving "Live" makes ReloadLiveGraph skip its redraw while this view is shown.
		ViewMode = "Options";
		
		//Set buttons to colour-based
		MainButton.setGraphic(new ImageView(new Image("res/Monitr.png")));
		GraphsButton.setGraphic(new ImageView(new Image("res/Historicals.png")));
		OptionsButton.setGraphic(new ImageView(new Image("res/Settings_SELECTED.png")));
		
		Content.getChildren().clear();
		Label T = new Label("Configuration");
		T.setFont(Font.font("Arial", 50));
		// Replacing index 1 needs the header to already hold a title there.
		Header.getChildren().set(1,T);
		
		HBox voltsettings = new HBox(10);
		voltsettings.setAlignment(Pos.CENTER);
		Label VoltLabel = new Label("Property Voltage:");
		VoltLabel.setFont(Font.font("Arial", 20));
		
		VoltSet = new TextField();
		// The fields are prefilled from the current CommonData values, with the power factor and
		// CO2 factor shown to two decimals.
		VoltSet.setText(Integer.toString(CommonData.Voltage));
		voltsettings.getChildren().addAll(VoltLabel, VoltSet);
		
		HBox powerfsettings = new HBox(10);
		powerfsettings.setAlignment(Pos.CENTER);
		Label PowerfLabel = new Label("Power Factor:");
		PowerfLabel.setFont(Font.font("Arial", 20));	
		
		PowerfSet = new TextField();
		PowerfSet.setText(String.format("%.02f",CommonData.PowerFactor));
		powerfsettings.getChildren().addAll(PowerfLabel, PowerfSet);
		
		HBox co2settings = new HBox(10);
		co2settings.setAlignment(Pos.CENTER);
		Label co2Label = new Label("CO2 per KwH:");
		co2Label.setFont(Font.font("Arial", 20));
		
		Co2Set = new TextField();
		Co2Set.setText(String.format("%.02f",CommonData.GHGFactor));
		co2settings.getChildren().addAll(co2Label, Co2Set);
		
		// The tariff is shown and typed in minor units; FinaliseSettings divides it by 100.
		HBox tariffsettings = new HBox(10);
		tariffsettings.setAlignment(Pos.CENTER);
		Label TariffLabel = new Label("Tariff per KwH:");
		TariffLabel.setFont(Font.font("Arial", 20));
		
		TariffSet = new TextField();
		TariffSet.setText(String.format("%.02f",CommonData.TariffRate * 100));
		tariffsettings.getChildren().addAll(TariffLabel, TariffSet);
		
		ObservableList<String> options = 
			    FXCollections.observableArrayList(
			        "AUD",
			        "EUR",
			        "GBP",
			        "USD"
			    );
		currencyComboBox = new ComboBox(options);
		currencyComboBox.setValue(CommonData.CurrencyCode);

		HBox currencysettings = new HBox(10);
		currencysettings.setAlignment(Pos.CENTER);
		Label currencyLabel = new Label("Currency:");
		currencyLabel.setFont(Font.font("Arial", 20));
		currencysettings.getChildren().addAll(currencyLabel, currencyComboBox);
		
		
		Button SaveSettingsButton = new Button("Save Settings");
		// Nothing is written until Save is pressed; FinaliseSettings then reads every field at
		// once.
		SaveSettingsButton.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				FinaliseSettings();
			}

			
			
		});
		
		VBox H = new VBox(40);
		// This uses Content's laid-out width rather than its minimum, so for a width of 1200 the
		// box is 600 wide and starts at x = 300, which centres it.
		H.setMinWidth(Content.getWidth() / 2);
		H.setLayoutX((Content.getWidth() / 2) - (H.getMinWidth() / 2));
		H.setLayoutY(110);
		H.setAlignment(Pos.CENTER);
		H.getChildren().addAll(voltsettings, powerfsettings, co2settings, tariffsettings, currencysettings, SaveSettingsButton);
		
		
		Content.getChildren().addAll(H);
		
	}

	public static void FinaliseSettings() {
		// Integer.parseInt and Float.parseFloat throw on text that is not a number, which stops
		// the save before CommonData or the queue is touched. A typed tariff of 15 is stored as
		// 0.15.
		CommonData.setSettings(Integer.parseInt(VoltSet.getText())	,currencyComboBox.getValue().toString(),  	Float.parseFloat(TariffSet.getText()) / 100,	Float.parseFloat(PowerfSet.getText()),		 Float.parseFloat(Co2Set.getText()));
	
		
	
		// The statements are queued in order, the DELETE first and then one INSERT per setting.
		// Numbers are read back from CommonData after setSettings and inserted unquoted, while the
		// currency code is taken from the box and quoted.
		String SQL = "DELETE FROM Settings;";
		CommonData.SQLQueue.add(SQL);
			
      SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('Voltage'," + CommonData.Voltage + ");";
		CommonData.SQLQueue.add(SQL);
		
			 SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('CurrencyCode','" + currencyComboBox.getValue().toString() + "');";
			CommonData.SQLQueue.add(SQL);
		
		  SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('TariffRate'," + CommonData.TariffRate + ");";
			CommonData.SQLQueue.add(SQL);
		
		 SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('Power_Factor'," + CommonData.PowerFactor + ");";
			CommonData.SQLQueue.add(SQL);
			
		   SQL = "INSERT INTO Settings (SettingName,Value) VALUES ('GHG_Factor'," + CommonData.GHGFactor + ");";
			CommonData.SQLQueue.add(SQL);
		
	}
	
	/*
	 * Historicals Elements
	 */
	private static void GenerateHistContent() {
		
		Content.getChildren().clear();
		ViewMode = "Hist";
		
		//Set buttons to colour-based
		MainButton.setGraphic(new ImageView(new Image("res/Monitr.png")));
		GraphsButton.setGraphic(new ImageView(new Image("res/Historicals_SELECTED.png")));
		OptionsButton.setGraphic(new ImageView(new Image("res/Settings.png")));
		
		//Prep header
		Label T = new Label("Historical Usage: 24 Hours");
		// The local label T hides the static Toolkit field for the rest of this method, and it
		// replaces the header title at index 1.
		T.setMinWidth(Content.getMinWidth());
		T.setFont(Font.font("Arial", 50));
		Header.getChildren().set(1,T);
		
		//Pre-generation section
		HBox DateBox = new HBox(1.5);
		Label Date = new Label("Date:");
		Date.setFont(Font.font("Arial", 18));
		DatePicker DP = new DatePicker();
		// The picker's own action does nothing; its date is read only when Reload Data is pressed.
		DP.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent event) {
				
			}
			
		});
		// The picker defaults to today, but a date chosen earlier is restored from
		// CommonData.DateSelected on later visits.
		DP.setValue(LocalDate.now());
		if(CommonData.DateSelected != null) {
			DP.setValue(CommonData.DateSelected);
		}
		DateBox.getChildren().addAll(Date, DP);
		
		HBox TimeBox = new HBox(1.5);
		Label Span = new Label("Timespan:");
		Span.setFont(Font.font("Arial", 18));
		Day = new Button("24H");
		// The span buttons only record the choice and move the disabled state; the chart does not
		// change until Reload Data is pressed.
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
		// These write the same shared viewing mode as the live view's buttons, but take effect
		// only on the next reload.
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
				
				// Reloading publishes the span to CommonData.Span, retitles the header (the yearly
				// title uses the picked date's year), stores the date, then redraws.
				CommonData.Span = SpanSelected;
				
				if(SpanSelected == "1D") {
					T.setText("Historical Usage: 24 Hours");
				}
				
				if(SpanSelected == "1W") {
					T.setText("Historical Usage: 7 Days");
				}
				
				if(SpanSelected == "1M") {
					T.setText("Historical Usage: 1 Month");
				}
				
				if(SpanSelected == "1Y") {
					T.setText("Historical Usage: Monthly Totals (" + DP.getValue().getYear() + ")");
				}
				
				CommonData.DateSelected = DP.getValue();
				ReloadHistGraph();
				
			}
			
		});
		
		VBox CSVDialog = new VBox(4);
			CSVDialog.setMinHeight(150);
			CSVDialog.setMinWidth(300);
			CSVDialog.setId("CSVDialog");
			// Subtracting 150 from half of Content's current width centres the 300-pixel-wide
			// dialog.
			CSVDialog.setLayoutX((Content.getWidth() / 2) - 150);
			CSVDialog.setLayoutY((Content.getHeight() / 3));
			
			
			Label T1 = new Label("Export Data from:");
			DatePicker DPC1 = new DatePicker();
			Label T2 = new Label("to:");
			DatePicker DPC2 = new DatePicker();
			Button ExportConfirm = new Button("Export!");
			ExportConfirm.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent event) {
					// Confirming removes the dialog from Content again.
					Content.getChildren().remove(CSVDialog);
				}
			
			});
			
			CSVDialog.getChildren().addAll(T1,DPC1,T2,DPC2,ExportConfirm);
			
			Button Export = new Button("Export to CSV");
			Export.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent event) {	
			
					// The dialog is built once per history view and added to Content only when
					// Export is pressed.
					Content.getChildren().add(CSVDialog);

				}
				
			});
		
		
		RegraphBox.getChildren().addAll(Regraph);
		
		//Historical Graph Panel
		
		HBox GP = new HBox(60);
		GP.setLayoutY(40);
		GP.setMinWidth(Content.getMinWidth());
		GP.setAlignment(Pos.CENTER);
		GP.getChildren().addAll(DateBox,TimeBox,ModeBox,RegraphBox);
		
		// GP is child 0 and the chart is child 1; ReloadHistGraph relies on that order when it
		// swaps the chart.
		HistGraph = new BarChart<String,Number>(new CategoryAxis(), new NumberAxis());
	
		HistGraph.setMinHeight(Content.getMinHeight() - 100);
		
		Content.getChildren().addAll(GP,HistGraph);
		
		
		// The first draw also sets the disabled state of the span and mode buttons, which are
		// freshly enabled here.
		ReloadHistGraph();
		
	}
	
	/**
	 * Fetches the series for SpanSelected, builds new axes and a new chart, and puts it in place
	 * of the old one. If the data is still loading, it requests the history instead, and the later
	 * "HistData" message calls this method again.
	 */
	protected static void ReloadHistGraph() {
			
		ObservableList<XYChart.Series<String, Number>> OD = Handler_GraphData.ProcessResults(SpanSelected);
		
		// The categories are the x values of the first series, in the order they appear.
		Axis<String> xAxis = GenerateXAxis(OD);
		
		NumberAxis yAxis = GenerateYAxis();
		
		if(CommonData.ViewingMode == "Energy") {
			yAxis.setLabel("KwH");
			//Formatting Display
			yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
			    @Override
			    public String toString(Number object) {
			    	// Ticks are divided by 1000 before formatting, so 2500 reads as 2.500.
			    	return String.format("%1$.3f",(object.floatValue() / 1000));
			    }
			});
		}
		if(CommonData.ViewingMode == "Cost") {
			DecimalFormat df = new DecimalFormat("##.##");
			yAxis.setLabel("Cost");
			//Formatting Display
			yAxis.setTickLabelFormatter(new NumberAxis.DefaultFormatter(yAxis) {
				    @Override
				    public String toString(Number object) {
				    	// Values above 1 show the major symbol with up to two decimals, so 3.456
				    	// becomes 3.46; values of 1 or less are shown in minor units, so 0.5
				    	// becomes 50 with the minor suffix.
				    	if(object.floatValue() > 1) {
				    		return CommonData.GetCurrencyMajor()+df.format((object.floatValue()));
				    	} else {
				    		return df.format((object.floatValue() * 100)) + CommonData.GetCurrencyMinor();
				    	}
				  
				    }
				});
		}
		
		// A new chart is built because an XYChart takes its axes only through its constructor.
		HistGraph = new BarChart<String,Number>(xAxis, yAxis);
		HistGraph.setLayoutY(90);
		HistGraph.setLayoutX(50);
		HistGraph.setMinWidth(Content.getMinWidth() - 100);
		HistGraph.setMinHeight(Content.getMinHeight() - 100);
		
		// Requires Content to already hold GP at index 0 and a chart at index 1.
		Content.getChildren().set(1,HistGraph);

		
		//Call for new processing
		if(OD.get(0).getData().get(0).getXValue().equalsIgnoreCase("Loading Data...")) {
			Handler_GraphData.RequestHistory(SpanSelected);
		} else {
			PopulateHistGraph(OD);
		}
		// Disables the buttons for the current span and mode, which sets their state when the
		// history view is built.
		if(SpanSelected == "1D") {
			Day.setDisable(true);
		}
		if(SpanSelected == "1W") {
			Week.setDisable(true);
		}
		if(SpanSelected == "1M") {
			Month.setDisable(true);
		}
		if(SpanSelected == "1Y") {
			Year.setDisable(true);
		}
		
		if(CommonData.ViewingMode == "Energy") {
			Energy.setDisable(true);
		}
		if(CommonData.ViewingMode == "Cost") {
			Cost.setDisable(true);
		}
	
	}
	
	private static NumberAxis GenerateYAxis() {
		return new NumberAxis();
	}

	/**
	 * Builds a fresh category axis from the first series, so points labelled Mon and Tue give the
	 * categories [Mon, Tue]. With no points it falls back to the placeholder, and an
	 * IllegalArgumentException from setCategories is ignored.
	 */
	private static Axis<String> GenerateXAxis(ObservableList<XYChart.Series<String, Number>> OD) {
		
		ArrayList<String> list = new ArrayList<String>();
		
		if(OD.get(0).getData() != null) {
			for(XYChart.Data<String, Number> S : OD.get(0).getData()) {
				list.add(S.getXValue());
			}
		}
		
		if(list.size() == 0) {
			list.add("Awaiting Data...");
		}
		CategoryAxis C = new CategoryAxis();
		ObservableList<String> O = FXCollections.observableList(list);
		
		try {
			C.setCategories(O);
		} catch (IllegalArgumentException e) {
	
		}
		return C;
	}

	private static void PopulateHistGraph(ObservableList<XYChart.Series<String, Number>> OD) {
		
		HistGraph.setData(OD);
	}
	
	/**
	 * May be called off the JavaFX thread, so each recognised message posts its work with
	 * Platform.runLater; any other message is ignored.
	 */
	public void RcvMessage(String message) {
		
		if(message == "LiveData") {
			Platform.runLater(new Runnable() {
	
		         @Override
		         public void run() {
		        	 // The chart is redrawn before the labels, and the labels need at least one
		        	 // queued reading.
		        	 ReloadLiveGraph();
		        	 ReloadLiveLabels();
		         }
		     });
		}
		
		if(message == "HistData") {
			Platform.runLater(new Runnable() {
				
		         @Override
		         public void run() {
		        	 ReloadHistGraph();
		         }
		     });
		}
		
		if(message == "Export") {
			Platform.runLater(new Runnable() {
				
		         @Override
		         public void run() {
		        	 
		         }
		     });
		}
		
		
	}

}
