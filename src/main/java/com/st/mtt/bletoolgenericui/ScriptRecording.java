/*
 * Collects script lines in memory and writes them to one file. createFile chooses the target, and
 * initScriptRecord starts a fresh list with a timestamped header and marks the model as recording.
 * The registerNew methods append Send and Wait lines. saveCmdsInScriptFile adds a closing
 * timestamp, writes every line and clears the recording flag. initScriptRecord must run before any
 * register, size or save call, since the list is null until then.
 */
package com.st.mtt.bletoolgenericui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ScriptRecording {
  private static final Logger logger =
          LogManager.getLogger(ScriptRecording.class.getName());

  private final Model model;
  private LinkedList<String> scriptLineRegister;
  private File fileNameToRegisterScript;
  int sizeOfScriptRegistering;
  
  public ScriptRecording(Model model){
    this.model = model;
    this.sizeOfScriptRegistering = 0;
  }
    
  public void createFile(String filePath){
    fileNameToRegisterScript = new File(filePath);
  }
  
  public void initScriptRecord(){
    // A new list discards any lines left from an earlier recording.
    scriptLineRegister =  new LinkedList<>();
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    scriptLineRegister.add("# Script recording starts on "+dateFormat.format(new Date()));
    model.setInScriptRecording(true);
  }
  
  public void saveCmdsInScriptFile(){
    DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    scriptLineRegister.add("# Script recording ends on "+dateFormat.format(new Date()));

    // FileWriter replaces any existing file content. Without a prior createFile the File is null,
    // and the resulting NullPointerException is caught and logged like a write failure.
    try (FileWriter fos = new FileWriter(fileNameToRegisterScript)){
      while (!scriptLineRegister.isEmpty()){
        String line = scriptLineRegister.pollFirst();
        fos.write(line+System.getProperty("line.separator"));        
      }
    } catch (IOException | NullPointerException ex) {
      logger.error(ex);
    }
    // The file is used once: a later recording without a new createFile is not saved over it.
    fileNameToRegisterScript = null;
    // Cleared even when writing failed.
    model.setInScriptRecording(false);
  }
  
  public void registerNewCmd(String name, String params){
    // Drops the first three ;-separated fields. For example, "a;b;c;d;e" becomes Send(name;d;e),
    // while "a;b;c" gives Send(name).
    String[] scriptParam = params.split(";");
    if (scriptParam.length <= 3) {
      scriptLineRegister.addLast("Send("+name+")");
    } else {
      String ret = "";
      for (int i = 3; i< scriptParam.length; i++) {
        ret = ret.concat(";" + scriptParam[i]);
      }
      scriptLineRegister.addLast("Send("+name+ret+")");
    }
  }
  
  public void registerNewCmd(String line){
    scriptLineRegister.addLast("Send("+line+")");
  }
  
  void registerNewPause(String time){
    scriptLineRegister.addLast("Wait("+time+")");
  }
  
  /**
   * Counts the header line too, so a just-started recording returns 1.
   */
  public int getSizeOfScriptRegistering(){
    return scriptLineRegister.size();
  }
}
