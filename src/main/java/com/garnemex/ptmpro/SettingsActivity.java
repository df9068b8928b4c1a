/*
 * Runs the settings screen: it loads stored preference strings into two spinners and four
 * checkboxes, writes each change back as a string, and lets the user pick colours for twelve
 * widget buttons. onCreate starts a service and calls initButtons, which fills the spinners, maps
 * button ids to setting keys, styles the views, paints the colour buttons and loads the saved
 * values. A colour-button click goes through onClick to OnclickClrBtns, which opens a
 * ColorPickerDialog with this activity as its listener. colorChanged then stores the picked colour
 * and calls refreshButtons, which repaints every button and broadcasts a widget update.
 */
package com.garnemex.ptmpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SettingsActivity extends Activity implements AdapterView.OnItemSelectedListener, View.OnClickListener,
        ColorPickerDialog.OnColorChangedListener {
    BLWLOptionSetPopupWindow blwlpopupWindow = null;
    HashMap <String,Integer> pkgs_l = null;
    private ListView mylist;
    private AppAdapter adapter;
    private MainAppClass mainApp;
    String arr[] = { "A", "B", "C", "D"};
    private int type = 0;
    private Object str;
    /**
     * One Drawable instance, shared by every colour button whose stored value is the default
     * marker.
     */
    Drawable backgroundDrawable;
    ArrayList<AppInfo> ailist = new ArrayList<AppInfo>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mainApp = MainAppClass.getInstance();
        backgroundDrawable = mainApp.getResources().getDrawable(R.drawable.ts0);
        mainApp.checkRegistered();
        mainApp.updateTitle(this);
        
        // Starts WakeAliveService each time this screen is created.
        Intent it = new Intent(SettingsActivity.this, WakeAliveService.class);
        startService(it);

        initButtons();        
    }

    /**
     * Both spinners share this activity as their listener, and onItemSelected tells them apart by
     * view id. Each display array must line up position for position with its values array
     * (CPUPrecentValues, MonitorPeriodValuesSecs), because the selected position indexes the
     * values array directly.
     */
    void init_spinner_cpuThresh() {
        Spinner spinner = (Spinner) findViewById(R.id.set_spinner1);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                this, R.array.CPUPrecent,
                android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(adapter);

        Spinner spinner2 = (Spinner) findViewById(R.id.set_spinner2);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
                this, R.array.MonitorPeriod,
                android.R.layout.simple_spinner_item);

        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner2.setOnItemSelectedListener(this);
        spinner2.setAdapter(adapter2);
    }
    
    /**
     * Each setting is read in its own try block, so a failure on one still lets the others load. A
     * setting that has never been stored (null) leaves its control as it is.
     */
    void load_settings(){
        try{
            int pos = -1;
            String settingValue;
            if((settingValue=MiscUtils.GetSettingsString(this,"CPUThreshold"))!=null){           
                String pvals[] = getResources().getStringArray(R.array.CPUPrecentValues);
                // The match uses contains, not equals, and takes the first entry that holds the
                // stored string. So a stored "5" would pick an entry "15" if that entry came
                // earlier.
                for(int i=0; i<pvals.length;i++)
                    if (pvals[i].contains(settingValue)){
                        pos = i;
                        break;
                    }
                // No match falls back to position 1, not 0.
                if (pos == -1 ) pos = 1;
                Spinner spinner = (Spinner) findViewById(R.id.set_spinner1);
                spinner.setSelection(pos);
            }
        }catch(Exception e){
            e.printStackTrace();
        }        
        
        try{
            int pos = -1;
            String settingValue;
            if((settingValue=MiscUtils.GetSettingsString(this,"MonitorPeriod"))!=null){           
                String pvals[] = getResources().getStringArray(R.array.MonitorPeriodValuesSecs);
                for(int i=0; i<pvals.length;i++)
                    if (pvals[i].contains(settingValue)){
                        pos = i;
                        break;
                    }                
                if (pos == -1 ) pos = 1;
                Spinner spinner = (Spinner) findViewById(R.id.set_spinner2);
                spinner.setSelection(pos);
            }
        }catch(Exception e){
            e.printStackTrace();
        }      
        
        CheckBox checkbox = (CheckBox) findViewById(R.id.checkBoxShowCPUUsage); 
        try{
            String settingValue;
            // Boolean.valueOf gives true only for "true", ignoring case; any other stored text
            // unchecks the box.
            if((settingValue=MiscUtils.GetSettingsString(this,"ShowCPUUsage"))!=null)
                checkbox.setChecked(Boolean.valueOf(settingValue));                      
        }catch(Exception e){
            e.printStackTrace();
        }          
        
        try{
            checkbox = (CheckBox) findViewById(R.id.checkBoxSingleNotification); 
            String settingValue; 
            if((settingValue=MiscUtils.GetSettingsString(this,"SingleNotification"))!=null)
                checkbox.setChecked(Boolean.valueOf(settingValue));
        }catch(Exception e){
            e.printStackTrace();
        }
        
        try{
            checkbox = (CheckBox) findViewById(R.id.checkBoxShowNotification); 
            String settingValue; 
            if((settingValue=MiscUtils.GetSettingsString(this,"ShowNotification"))!=null)
                checkbox.setChecked(Boolean.valueOf(settingValue));
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            checkbox = (CheckBox) findViewById(R.id.checkBoxFahrenheit); 
            String settingValue; 
            if((settingValue=MiscUtils.GetSettingsString(this,"TempUnitF"))!=null)
                checkbox.setChecked(Boolean.valueOf(settingValue));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    protected void update_list() { 
    } 
    
    /**
     * Repaints every button listed in idToKeyMap from its stored colour, kept as a decimal ARGB
     * int string. This loop has no try block, so a missing or non-numeric value makes
     * Integer.valueOf throw.
     */
    void refreshButtons(){
        Object keys[] = idToKeyMap.keySet().toArray();
        
        for (int i=0;i<keys.length;i++){
            Button b = (Button) findViewById((Integer)keys[i]);
            b.setTypeface(mainApp.tf);
            String settingValue = MiscUtils.GetSettingsString(mainApp,idToKeyMap.get(keys[i]));
            Integer color = Integer.valueOf(settingValue);
            // 0x01000000 marks "use the default background drawable"
            if (color.intValue() == 16777216){ 
                // When this runs from onCreate, the buttons have not been laid out yet, so width
                // and height are 0 here.
                int height =   b.getHeight();
                int width  =   b.getWidth();                 
                backgroundDrawable.setBounds(0, 0, width, height);
                b.setBackgroundDrawable(backgroundDrawable);          
            }
            else
                b.setBackgroundColor(color);
                      
            b.setOnClickListener(this);
        }
        
        // Tells the home-screen widgets to redraw with the new colours.
        sendBroadcast(new Intent("com.garnemex.UpdateWidget"));
    }   
    
    /**
     * Opens a colour picker for the button whose view id matches; ids not in idToKeyMap fall
     * through with no effect.
     */
    void OnclickClrBtns(int id){
        Object keys[] = idToKeyMap.keySet().toArray();
        for (int i=0;i<keys.length;i++){
            if (((Integer)keys[i]).intValue() == id){ 
                String settingValue = MiscUtils.GetSettingsString(mainApp,idToKeyMap.get(keys[i]));
                Integer color = Integer.valueOf(settingValue);
                // The setting key goes to the dialog so that colorChanged can tell which colour to
                // store.
                ColorPickerDialog cdlg = new ColorPickerDialog(this, this, idToKeyMap.get(keys[i]), color, color);
                cdlg.show(); 
            }
        }
    }
    
    /**
     * Maps colour-button view ids to the setting keys that hold their colours. It is a HashMap, so
     * the buttons are visited in no set order.
     */
    HashMap <Integer, String > idToKeyMap = new HashMap<Integer, String>();
    
    void initButtons(){
        init_spinner_cpuThresh();
                
        // These twelve keys must match the arrColors list in colorChanged, or a picked colour is
        // never saved.
        idToKeyMap.put(R.id.BatteryColorDlg_C, "WDGC_BC");
        idToKeyMap.put(R.id.BatteryColorDlg_F, "WDGC_BF");
        idToKeyMap.put(R.id.BatteryColorDlg_T, "WDGC_BT");
        idToKeyMap.put(R.id.CPUColorDlg_C, "WDGC_CC");
        idToKeyMap.put(R.id.CPUColorDlg_F, "WDGC_CF");
        idToKeyMap.put(R.id.CPUColorDlg_T, "WDGC_CT");
        idToKeyMap.put(R.id.MemColorDlg_C, "WDGC_MC");
        idToKeyMap.put(R.id.MemColorDlg_F, "WDGC_MF");
        idToKeyMap.put(R.id.MemColorDlg_T, "WDGC_MT");
        idToKeyMap.put(R.id.TempColorDlg_C, "WDGC_TC");
        idToKeyMap.put(R.id.TempColorDlg_F, "WDGC_TF");
        idToKeyMap.put(R.id.TempColorDlg_T, "WDGC_TT");
        
        CheckBox checkbox = (CheckBox) findViewById(R.id.checkBoxShowNotification);
        checkbox.setOnClickListener(this);
        checkbox.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));
        checkbox = (CheckBox) findViewById(R.id.checkBoxFahrenheit);
        checkbox.setOnClickListener(this);
        checkbox.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));
        checkbox = (CheckBox) findViewById(R.id.checkBoxSingleNotification);
        checkbox.setOnClickListener(this);
        checkbox.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));
        checkbox = (CheckBox) findViewById(R.id.checkBoxShowCPUUsage);
        checkbox.setOnClickListener(this);
        checkbox.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));
         
        TextView btn = (TextView)findViewById(R.id.buttonTitle);
        btn.setBackgroundDrawable(null);
        btn.setOnClickListener(this);
        btn.setTextColor(Color.rgb(0xfa, 0xfa, 0xfa));
        
        btn = (TextView) findViewById(R.id.set_textView1);
        btn.setTextColor(Color.rgb(0x3e, 0x62, 0x7e));
         
        btn = (TextView) findViewById(R.id.set_textView2);
        btn.setTextColor(Color.rgb(0x3e, 0x62, 0x7e));            
        
        btn = (TextView)findViewById(R.id.LabelWSettings);
        btn.setTextColor(Color.rgb(0x3e, 0x62, 0x7e));  
        
        btn = (TextView)findViewById(R.id.LabelBat);
        btn.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));  
        btn = (TextView)findViewById(R.id.LabelCPU);
        btn.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));  
        btn = (TextView)findViewById(R.id.LabelTemp);
        btn.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));  
        btn = (TextView)findViewById(R.id.LabelMem);
        btn.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));                
                
        btn = (TextView)findViewById(R.id.set_textView1s);
        btn.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));  
        btn = (TextView)findViewById(R.id.set_textView2s);
        btn.setTextColor(Color.rgb(0x98, 0xaa, 0xb9));              
        
        btn = (TextView)findViewById(R.id.set_textView3);
        btn.setTextColor(Color.rgb(0x3e, 0x62, 0x7e));         
                     
        ImageView imgView = (ImageView)findViewById(R.id.imageViewBack);
        imgView.setOnClickListener(this);
        
        // This must run after idToKeyMap is filled, since refreshButtons iterates it.
        refreshButtons();
        
        // This runs after the spinner adapters are set, because setSelection needs them to exist.
        load_settings();
     
    }     
        
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // An item was selected. You can retrieve the selected item using
        // parent.getItemAtPosition(pos)        
        if (parent.getId() == R.id.set_spinner1) {
             // Stores the value string, not the label shown. For example, position 2 stores
             // CPUPrecentValues[2].
             MiscUtils.SetSettingsString(this,"CPUThreshold",getResources().getStringArray(R.array.CPUPrecentValues)[pos]);
          }
        else if (parent.getId() == R.id.set_spinner2) {
            MiscUtils.SetSettingsString(this,"MonitorPeriod",getResources().getStringArray(R.array.MonitorPeriodValuesSecs)[pos]);
        }          
    }
    
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Another interface callback
    }

    @Override
    public void onClick(View v) {
         // Checkbox cases store String.valueOf(isChecked()), which is "true" or "false", the same
         // form load_settings reads back.
         switch(v.getId()){
                case R.id.checkBoxShowCPUUsage: 
                    CheckBox b = (CheckBox) findViewById(v.getId());
                    boolean curr_value = b.isChecked();
                    MiscUtils.SetSettingsString(this,"ShowCPUUsage",String.valueOf(curr_value));       
                    // Besides saving the choice, this turns the base notification on or off at
                    // once.
                    mainApp.showBaseNotification(curr_value);
                    break;                 
                case R.id.checkBoxSingleNotification: 
                    MiscUtils.SetSettingsString(this,"SingleNotification",String.valueOf(((CheckBox) findViewById(v.getId())).isChecked()));       
                    break;
                case R.id.checkBoxShowNotification:
                    MiscUtils.SetSettingsString(this,"ShowNotification",String.valueOf(((CheckBox) findViewById(v.getId())).isChecked()));
                    break;
                case R.id.imageViewBack:
                case R.id.buttonTitle:
                    // The back image and the title both open the main activity with Type 1,
                    // without finishing this one.
                    Intent intent = new Intent(this, PDMainActivity.class);
                    intent.putExtra("Type", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                case R.id.checkBoxFahrenheit: 
                    MiscUtils.SetSettingsString(this,"TempUnitF",String.valueOf(((CheckBox) findViewById(v.getId())).isChecked()));
                    break;
                // Every other click is treated as a colour-button click.
                default:                  
                    OnclickClrBtns(v.getId());
            }
    }

    @Override
    public void colorChanged(String key, int color) {
        // Any key that contains one of these names writes that name's setting. Then all buttons
        // are repainted, not just the changed one.
        String arrColors[] = new String[]{"WDGC_BC",
        "WDGC_BF",
        "WDGC_BT",
        "WDGC_CC",
        "WDGC_CF",
        "WDGC_CT",
        "WDGC_MC",
        "WDGC_MF",
        "WDGC_MT",
        "WDGC_TC",
        "WDGC_TF",
        "WDGC_TT"};
        
        for(int i=0; i<arrColors.length;i++){
            if (key.contains(arrColors[i])) 
                MiscUtils.SetSettingsString(mainApp,arrColors[i], String.valueOf(color));
        } 
        refreshButtons();
    }
}
