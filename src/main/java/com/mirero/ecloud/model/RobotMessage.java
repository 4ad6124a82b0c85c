/*
 * Turns the XML answers of a robot question-answering SOAP service into RobotMessage beans, with
 * one static parser per kind of answer. Each parse method except parseImageTxtArgs first deletes
 * the askResponse SOAP body wrapper by plain text replacement. It then walks the rest with an
 * Android XmlPullParser, creating the bean at START_DOCUMENT and filling moduleId, nodeId,
 * similarity and type from text-only elements. The parsers differ in how they fill commands and
 * content: some append args text and a numeric type code, while others turn [link] and [AGENT]
 * markup in content into HTML anchors. Exceptions are printed, and the bean built so far, or null,
 * is returned. parseImageTxtArgs instead splits an article list on item tags and returns one
 * Article per item.
 */
package com.mirero.ecloud.model;

import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class RobotMessage {
    

    /**
     * None of the parse methods in this class set isAgent, so it stays false unless setAgent is
     * called.
     */
    public boolean isAgent() {
        return isAgent;
    }

    public void setAgent(boolean isAgent) {
        this.isAgent = isAgent;
    }

    /**
     * Display text. The link and agent parsers store HTML built from [link] and [AGENT] markers
     * here, parseRelatedQuestionsTag stores the raw element text, and the image, music, video and
     * wiki parsers leave it null.
     */
    private String  content;
    
    public String getContent() {
        return content;
    }


    public void setContent(String content) {
        this.content = content;
    }


    /**
     * Strings in document order: args text, a numeric type code written as a decimal string, name
     * or state text, or numbered HTML links, depending on the parser. It stays null when the XML
     * had none of the elements that add to it.
     */
    private ArrayList<String> commands;
    
    /**
     * Returns the stored list itself, not a copy, so a caller's changes are seen by every later
     * reader of this bean.
     */
    public ArrayList<String> getCommands() {
        return commands;
    }


    public void setCommands(ArrayList<String> commands) {
        this.commands = commands;
    }


    private String moduleId;
    
    public String getModuleId() {
        return moduleId;
    }


    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }


    public String getNodeId() {
        return nodeId;
    }


    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }


    public String getSimilarity() {
        return similarity;
    }


    public void setSimilarity(String similarity) {
        this.similarity = similarity;
    }


    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }


    private String nodeId;
    
    /**
     * Kept as the raw element text; nothing here converts it to a number.
     */
    private String similarity;
    
    private String type;
    
    private boolean isAgent;
    
//图片微推送的action
    public static int IMAGE_TYPE=1;
//音乐action
    public static int MUSIC_TYPE=4;
    //图文action
    //图文微推送的action
    public static int IMAGE_TEXT_TYPE=101;
    //单图文的action
    public static int SINGLE_IMAGE_TEXT_TYPE=105;
    //机器人语音的action
    public static int ROBOT_VOICE_TYPE=106;
    //视频
    public static int VIDEO_TYPE=4;
    
    /**
     * Parses an image answer. Each args element's text is appended to commands, and a name element
     * whose text is exactly imgmsg appends "1" (IMAGE_TYPE). Null is returned only when an
     * exception happens before the bean exists, for example when result is null and the first
     * replace throws.
     */
    public static RobotMessage parseImg(String result) {
    	   // Stays null until the first event is handled; after an exception, whatever was filled
    	   // so far is returned.
    	   RobotMessage bean = null;
           try {
               // The wrapper is removed by exact text match, so it only disappears when the
               // response contains these strings character for character, including the namespace
               // declaration.
               String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
               String end = "</ns2:askResponse></soap:Body>";
               String thin = result.replace(open, "");
               thin = thin.replace(end, "");
               StringReader sr = new StringReader(thin);
               // Xml.newPullParser gives a namespace-aware parser, so getName returns tag names
               // without their prefix.
               XmlPullParser pullParser = Xml.newPullParser();
               pullParser.setInput(sr);
               // A fresh parser reports START_DOCUMENT first, so the bean exists before any
               // START_TAG branch calls a setter on it.
               int event = pullParser.getEventType();
               // One list shared by the args and name branches, so commands keeps their document
               // order. For example, args a.jpg followed by name imgmsg gives [a.jpg, 1].
               ArrayList<String> otherCommands = new ArrayList<String>();
               while (event != XmlPullParser.END_DOCUMENT) {
                   switch (event) {
                       case XmlPullParser.START_DOCUMENT:
                           bean = new RobotMessage();
                           break;
                       case XmlPullParser.START_TAG:
                           String name = pullParser.getName();
                           // The commands element adds nothing itself. The loop goes on into its
                           // children, which the args and name branches handle.
                           if (name.equalsIgnoreCase("commands")) {
                            String i=pullParser.getName();
                           }else if (name.equalsIgnoreCase("args")) {
                        	   // nextText needs a text-only element. An args element with child
                        	   // tags throws, and the catch below returns the bean as filled so
                        	   // far.
                        	   String url=pullParser.nextText();
                        	   otherCommands.add(url);
                               // The same list object is passed every time, so the bean holds the
                               // live list and later additions show up in it.
                               bean.setCommands(otherCommands);
                           }else if (name.equalsIgnoreCase("name")) {
                        	   String value=pullParser.nextText();
                        	   // Case-sensitive, unlike the tag-name checks. Any other name text
                        	   // adds no code, but setCommands still runs, so commands becomes an
                        	   // empty list instead of null.
                        	   if (value.equals("imgmsg")) {
                        		   otherCommands.add(""+RobotMessage.IMAGE_TYPE);
							}
                        	   bean.setCommands(otherCommands);
                          }else if (name.equalsIgnoreCase("moduleId")) {
                              String moduleId = pullParser.nextText();
                              // A repeated moduleId overwrites the earlier one, so the last value
                              // in the document wins. The same holds for nodeId, similarity and
                              // type.
                              bean.setModuleId(moduleId);
                          }else if (name.equalsIgnoreCase("nodeId")) {
                              String nodeId = pullParser.nextText();
                              bean.setNodeId(nodeId);
                          }else if (name.equalsIgnoreCase("similarity")) {
                              String similarity = pullParser.nextText();
                              bean.setSimilarity(similarity);
                          }else if (name.equalsIgnoreCase("type")) {
                              String type = pullParser.nextText();
                              bean.setType(type);
                          }
                           
                           break;
                       case XmlPullParser.END_TAG:
                           break;
                   }
                   // nextText has already left the parser on the element's END_TAG, so next()
                   // moves past it without skipping any sibling content.
                   event = pullParser.next();
               }
           }
           catch (Exception e) {
               // Failures are only logged. Callers get a partial bean or null and must check
               // fields for null.
               e.printStackTrace();
           }
           return bean;
       }
    /**
     * Same walk as parseImg, but a name element whose text is exactly musicmsg appends "4"
     * (MUSIC_TYPE) to commands.
     */
    public static RobotMessage parseMusic(String result) {
 	   RobotMessage bean = null;
        try {
            String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
            String end = "</ns2:askResponse></soap:Body>";
            String thin = result.replace(open, "");
            thin = thin.replace(end, "");
            StringReader sr = new StringReader(thin);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(sr);
            int event = pullParser.getEventType();
            ArrayList<String> otherCommands = new ArrayList<String>();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        bean = new RobotMessage();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        // Only the children of commands (args, name) add entries; the element
                        // itself is passed over.
                        if (name.equalsIgnoreCase("commands")) {
                            String i=pullParser.getName();
                        }else if (name.equalsIgnoreCase("args")) {
                     	   String url=pullParser.nextText();
                     	   otherCommands.add(url);
                            bean.setCommands(otherCommands);
                        }else if (name.equalsIgnoreCase("name")) {
                     	   String value=pullParser.nextText();
                     	   if (value.equals("musicmsg")) {
                     		   otherCommands.add(""+RobotMessage.MUSIC_TYPE);
							}
                     	   bean.setCommands(otherCommands);
                       }else if (name.equalsIgnoreCase("moduleId")) {
                           String moduleId = pullParser.nextText();
                           bean.setModuleId(moduleId);
                       }else if (name.equalsIgnoreCase("nodeId")) {
                           String nodeId = pullParser.nextText();
                           bean.setNodeId(nodeId);
                       }else if (name.equalsIgnoreCase("similarity")) {
                           String similarity = pullParser.nextText();
                           bean.setSimilarity(similarity);
                       }else if (name.equalsIgnoreCase("type")) {
                           String type = pullParser.nextText();
                           bean.setType(type);
                       }
                        
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                // Advances past the END_TAG left by nextText, or to the next event when no branch
                // read text.
                event = pullParser.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
    /**
     * Same walk as parseImg, but name text imgtxtmsg appends "101" (IMAGE_TEXT_TYPE). Article
     * details are not read here; parseImageTxtArgs builds Article objects from an article list
     * string.
     */
    public static RobotMessage parseImageTxt(String result) {
  	   RobotMessage bean = null;
         try {
             String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
             String end = "</ns2:askResponse></soap:Body>";
             String thin = result.replace(open, "");
             thin = thin.replace(end, "");
             StringReader sr = new StringReader(thin);
             XmlPullParser pullParser = Xml.newPullParser();
             pullParser.setInput(sr);
             int event = pullParser.getEventType();
             ArrayList<String> otherCommands = new ArrayList<String>();
             while (event != XmlPullParser.END_DOCUMENT) {
                 switch (event) {
                     case XmlPullParser.START_DOCUMENT:
                         bean = new RobotMessage();
                         break;
                     case XmlPullParser.START_TAG:
                         String name = pullParser.getName();
                         if (name.equalsIgnoreCase("commands")) {
                             String i=pullParser.getName();
                         }else if (name.equalsIgnoreCase("args")) {
                      	   // Each args text is stored as is, in the order it appears, before or
                      	   // after the type code depending on where the name element sits.
                      	   String value=pullParser.nextText();
                      	   otherCommands.add(value);
                             bean.setCommands(otherCommands);
                         }else if (name.equalsIgnoreCase("name")) {
                      	   String value=pullParser.nextText();
                      	   if (value.equals("imgtxtmsg")) {
                      		   otherCommands.add(""+RobotMessage.IMAGE_TEXT_TYPE);
							}
                      	   bean.setCommands(otherCommands);
                        }else if (name.equalsIgnoreCase("moduleId")) {
                            String moduleId = pullParser.nextText();
                            bean.setModuleId(moduleId);
                        }else if (name.equalsIgnoreCase("nodeId")) {
                            String nodeId = pullParser.nextText();
                            bean.setNodeId(nodeId);
                        }else if (name.equalsIgnoreCase("similarity")) {
                            String similarity = pullParser.nextText();
                            bean.setSimilarity(similarity);
                        }else if (name.equalsIgnoreCase("type")) {
                            String type = pullParser.nextText();
                            bean.setType(type);
                        }
                         
                         break;
                     case XmlPullParser.END_TAG:
                         break;
                 }
                 event = pullParser.next();
             }
         }
         catch (Exception e) {
             e.printStackTrace();
         }
         return bean;
     }
    /**
     * Splits an article list on <item> markers and parses each piece with its own parser. It
     * returns one Article per piece that parsed without an exception, in input order. The list is
     * empty when result contains no <item>. result must not be null, because the replace below
     * runs outside the try and its exception reaches the caller.
     */
    public static ArrayList<Article> parseImageTxtArgs(String result) {
        Article bean = null;
    	 ArrayList<Article> otherCommands = new ArrayList<Article>();
    	 // Deletes the closing marker of the article list so it does not end up inside the last
    	 // item's text.
    	 String replacestr = "</Articles>]]>";
         String repstr = result.replace(replacestr, "");
         String argsstr = "<item>";
         String itemstr = "</item>";
         // "x<item><Title>T</Title></item>" splits into "x" and "<Title>T</Title></item>". Index
         // 0, the text before the first item, is skipped by starting the loop at 1.
         String[] articlestrarray = repstr.split(argsstr);
         for (int i = 1; i < articlestrarray.length; i++) {
			String str=articlestrarray[i];
			// Removes the closing item tag so each piece holds only the item's inner elements.
			str=str.replace(itemstr,"");
			   try {
				   StringReader sr = new StringReader(str);
		            XmlPullParser pullParser = Xml.newPullParser();
		            pullParser.setInput(sr);
		            // A new parser per piece means an exception loses only that item; the loop
		            // then goes on with the next piece.
		            int event = pullParser.getEventType();
		            while (event != XmlPullParser.END_DOCUMENT) {
		                switch (event) {
		                    case XmlPullParser.START_DOCUMENT:
		                        // A new Article per piece, so fields never carry over from the
		                        // previous item.
		                        bean = new Article();
		                        break;
		                    case XmlPullParser.START_TAG:
		                        String name = pullParser.getName();
		                        if (name.equalsIgnoreCase("Title")) {
		                     	 String value=pullParser.nextText();
		                     	String repsat = "<![CDATA[";
		                        String repend = "]]>";
		                        // nextText already unwraps real CDATA sections. These replacements
		                        // only change the value when the marker characters are part of the
		                        // text itself.
		                        String firstvalue=value.replace(repsat, "");
		                        String endvalue=firstvalue.replace(repend, "");
		                     	 bean.setTitle(endvalue);
								}else if (name.equalsIgnoreCase("Url")) {
		                     	 // The first attribute's value becomes the description, whatever
		                     	 // that attribute is named. It must be read before nextText, which
		                     	 // moves the parser to the END_TAG where no attributes are
		                     	 // available. A Url tag with no attributes throws
		                     	 // IndexOutOfBoundsException, and that item is dropped.
		                     	 String description=pullParser.getAttributeValue(0);
		                     	 String jumpurl=pullParser.nextText();
		                     	 String repsat = "<![CDATA[";
		                         String repend = "]]>";
		                         String firstvalue=jumpurl.replace(repsat, "");
		                         String endvalue=firstvalue.replace(repend, "");
		                     	 bean.setJumpurl(endvalue);
		                     	 bean.setDescription(description);
								}else if (name.equalsIgnoreCase("PicUrl")) {
		                     	 String value=pullParser.nextText();
		                     	String repsat = "<![CDATA[";
		                        String repend = "]]>";
		                        String firstvalue=value.replace(repsat, "");
		                        String endvalue=firstvalue.replace(repend, "");
		                     	 // Title, Url and PicUrl are the only tags read. Any other tag in
		                     	 // the item is ignored, and a missing one leaves that Article
		                     	 // field untouched by this loop.
		                     	 bean.setPicUrl(endvalue);
								}
		                        break;
		                    case XmlPullParser.END_TAG:
		                        break;
		                }
		                event = pullParser.next();
		            }
			   // Reached only when the whole piece parsed, so a failing item is never added
			   // half-filled.
			   otherCommands.add(bean);
			   }catch (Exception e) {
		            e.printStackTrace();
		        }
		}
        return otherCommands;
     }
    /**
     * Same walk as parseImg, but name text videomsg appends VIDEO_TYPE, written as "4", to
     * commands.
     */
    public static RobotMessage parseVideo(String result) {
     	   RobotMessage bean = null;
            try {
                String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
                String end = "</ns2:askResponse></soap:Body>";
                String thin = result.replace(open, "");
                thin = thin.replace(end, "");
                StringReader sr = new StringReader(thin);
                XmlPullParser pullParser = Xml.newPullParser();
                pullParser.setInput(sr);
                int event = pullParser.getEventType();
                ArrayList<String> otherCommands = new ArrayList<String>();
                while (event != XmlPullParser.END_DOCUMENT) {
                    switch (event) {
                        case XmlPullParser.START_DOCUMENT:
                            bean = new RobotMessage();
                            break;
                        case XmlPullParser.START_TAG:
                            String name = pullParser.getName();
                            if (name.equalsIgnoreCase("commands")) {
                                String i=pullParser.getName();
                            }else if (name.equalsIgnoreCase("args")) {
                         	   // Each args text goes into commands in document order, next to the
                         	   // type code added by the name branch.
                         	   String url=pullParser.nextText();
                         	   otherCommands.add(url);
                                bean.setCommands(otherCommands);
                            }else if (name.equalsIgnoreCase("name")) {
                         	   String value=pullParser.nextText();
                         	   if (value.equals("videomsg")) {
                         		   otherCommands.add(""+RobotMessage.VIDEO_TYPE);
   							}
                         	   bean.setCommands(otherCommands);
                           }else if (name.equalsIgnoreCase("moduleId")) {
                               String moduleId = pullParser.nextText();
                               bean.setModuleId(moduleId);
                           }else if (name.equalsIgnoreCase("nodeId")) {
                               String nodeId = pullParser.nextText();
                               bean.setNodeId(nodeId);
                           }else if (name.equalsIgnoreCase("similarity")) {
                               String similarity = pullParser.nextText();
                               bean.setSimilarity(similarity);
                           }else if (name.equalsIgnoreCase("type")) {
                               String type = pullParser.nextText();
                               bean.setType(type);
                           }
                            
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    event = pullParser.next();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return bean;
        }
    /**
     * 解析相关问题，生成带序号的链接列表
     * @param result
     * @return
     */
    public static RobotMessage parseRelatedQuestionsTag(String result) {
        // Null is returned only when parsing fails before the first event, for example when result
        // is null.
        RobotMessage bean = null;
        try {
            String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
            String end = "</ns2:askResponse></soap:Body>";
            String thin = result.replace(open, "");
            thin = thin.replace(end, "");
            StringReader sr = new StringReader(thin);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(sr);
            int event = pullParser.getEventType();
            // Numbers the related questions, starting at 1 and going up once per relatedQuestions
            // element in document order.
            int other=1;
            ArrayList<String> otherCommands = new ArrayList<String>();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        bean = new RobotMessage();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                        // The robotResponse element adds nothing itself; its children are handled
                        // by the branches below.
                        if (name.equalsIgnoreCase("robotResponse")) {
                            String i=pullParser.getName();
                        }
                        else  if (name.equalsIgnoreCase("content")) {
                            // Stored as raw text; this parser does not convert links in content.
                            String content = pullParser.nextText();
                            bean.setContent(content);
                        }
                        else  if (name.equalsIgnoreCase("relatedQuestions")) {
                            String content = pullParser.nextText();
                            // Questions A then B give "<br>1. <a href=\"A\">A</a>" and "<br>2. <a
                            // href=\"B\">B</a>". The question text is used as both the link target
                            // and the label, inserted unchanged.
                            String argscontent = "<br>"+other+". <a href=\"" +content + "\">" + content + "</a>";
                            otherCommands.add(argscontent);
                            other+=1;
                            bean.setCommands(otherCommands);
                        }
                        else  if (name.equalsIgnoreCase("moduleId")) {
                            String moduleId = pullParser.nextText();
                            bean.setModuleId(moduleId);
                        }
                        else  if (name.equalsIgnoreCase("nodeId")) {
                            String nodeId = pullParser.nextText();
                            bean.setNodeId(nodeId);
                        }
                        else  if (name.equalsIgnoreCase("similarity")) {
                            String similarity = pullParser.nextText();
                            bean.setSimilarity(similarity);
                        }
                        else  if (name.equalsIgnoreCase("type")) {
                            String type = pullParser.nextText();
                            bean.setType(type);
                        }
                        
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = pullParser.next();
            }
        }
        catch (Exception e) {
            // As in every parser here, an exception keeps the entries numbered so far and returns
            // the partial bean.
            e.printStackTrace();
        }
        return bean;
    }
    
    /**
     * LINK标签
     * @param result
     * @return
     */
    public static RobotMessage parseLinkSubmitTag(String result) {
        // Builds a LINK answer. args, name and state texts all go into one commands list in
        // document order, and content becomes HTML with one anchor per [link]...[/link] pair.
        RobotMessage bean = null;
        try {
            String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
            String end = "</ns2:askResponse></soap:Body>";
            String thin = result.replace(open, "");
            thin = thin.replace(end, "");
            StringReader sr = new StringReader(thin);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(sr);
            int event = pullParser.getEventType();
            ArrayList<String> otherCommands = new ArrayList<String>();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        bean = new RobotMessage();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                       // With args x, name y and state z in that order, commands ends as [x, y,
                       // z].
                       if (name.equalsIgnoreCase("args")) {
                            String content = pullParser.nextText();
                            otherCommands.add(content);
                            bean.setCommands(otherCommands);
                        }
                       else  if (name.equalsIgnoreCase("name")) {
                           String content = pullParser.nextText();
                           otherCommands.add(content);
                           bean.setCommands(otherCommands);
                       }
                       else  if (name.equalsIgnoreCase("state")) {
                           String content = pullParser.nextText();
                           otherCommands.add(content);
                           bean.setCommands(otherCommands);
                       }
                       else  if (name.equalsIgnoreCase("content")) {
                            String content = pullParser.nextText();
                            // Adds a line break after every ASCII question mark and then after
                            // every full-width one. This runs before the links are built, so a
                            // question mark inside link text also carries the <br> into the href.
                            if (content.contains("?")) {
                                    content =  content.replace("?", "?<br>");
                            }
                            if (content.contains("？")) {
                                    content =  content.replace("？", "？<br>");
                            }
                            
                            // Removes attributes such as submit="12", including the space in
                            // front, so a marker written [link submit="12"] becomes the plain
                            // [link] that the split below looks for.
                            String liststr=" submit=\"\\d+\"";
                            content=content.replaceAll(liststr, "");
                            String repstr ="\\[link\\]";
                            // "Pick[link]A[/link] or[link]B[/link]" splits into "Pick", "A[/link]
                            // or" and "B[/link]". The loop then gives "Pick<a href=\"A\">A</a><br>
                            // or<a href=\"B\">B</a><br>".
                            String[] strarray = content.split(repstr);
                            String intstr="";
                            for (int i = 1; i < strarray.length; i++) {
                                String str= strarray[i];
                                String repst ="\\[/link\\]";
                                // Only the first two parts are used. Text after a second [/link]
                                // in the same segment is dropped, and a segment with no [/link]
                                // becomes the whole link.
                                String[] splitstr = str.split(repst);
                                String link=splitstr[0];
                                String trailing="";
                                if (splitstr.length>1) {
                                        trailing=splitstr[1];
                                }
                                // Every anchor is followed by <br> and then the text that came
                                // after its [/link].
                                intstr+="<a href=\"" +link + "\">" + link + "</a><br>"+trailing+"";
                            }
                            // Text before the first [link] is kept as is. Without any [link],
                            // strarray has a single element and content stays unchanged.
                            String repstr1=strarray[0];
                            content=repstr1+intstr;
                            bean.setContent(content);
                        }
                       else  if (name.equalsIgnoreCase("moduleId")) {
                           String moduleId = pullParser.nextText();
                           bean.setModuleId(moduleId);
                       }
                       else  if (name.equalsIgnoreCase("nodeId")) {
                           String nodeId = pullParser.nextText();
                           bean.setNodeId(nodeId);
                       }
                       else  if (name.equalsIgnoreCase("similarity")) {
                           String similarity = pullParser.nextText();
                           bean.setSimilarity(similarity);
                       }
                       else  if (name.equalsIgnoreCase("type")) {
                           String type = pullParser.nextText();
                           bean.setType(type);
                       }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = pullParser.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
    /**
     * Content is turned into links as in parseLinkSubmitTag, but full-width colons become an ASCII
     * colon plus <br>, and question marks and submit attributes are left alone. commands is never
     * set, so getCommands() on the result returns null.
     */
    public static RobotMessage parseLinkTag(String result) {
        RobotMessage bean = null;
        try {
            String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
            String end = "</ns2:askResponse></soap:Body>";
            String thin = result.replace(open, "");
            thin = thin.replace(end, "");
            StringReader sr = new StringReader(thin);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(sr);
            int event = pullParser.getEventType();
            ArrayList<String> otherCommands = new ArrayList<String>();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        bean = new RobotMessage();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                     
                       if (name.equalsIgnoreCase("content")) {
                            String content = pullParser.nextText();
                            // Only the full-width colon is replaced. "Fee：[link]A[/link]" becomes
                            // "Fee:<br>" followed by "<a href=\"A\">A</a><br>".
                            content =  content.replace("：", ":<br>");
                            String repstr ="\\[link\\]";
                            String[] strarray = content.split(repstr);
                            
                            String rept="\\[/link\\]";
                            String description="";
                            String intstr="";
                            for (int i = 1; i < strarray.length; i++) {
                                String str= strarray[i];
                                String[] splitstr = str.split(rept);
                                // description holds the link text, used as both href and label. It
                                // is reassigned for each segment, so only the current segment's
                                // text is used.
                                description=splitstr[0];
                                String string="";
                                if (splitstr.length>1) {
                                        string=splitstr[1];
                                }
                                intstr+="<a href=\"" +description + "\">" + description + "</a><br>"+string+"";
                            }
                            String repstr1=strarray[0];
                            content=repstr1+intstr;
                            // A content element always replaces the whole content field; there is
                            // no appending across repeated elements.
                            bean.setContent(content);
                        }
                       else  if (name.equalsIgnoreCase("moduleId")) {
                           String moduleId = pullParser.nextText();
                           bean.setModuleId(moduleId);
                       }
                       else  if (name.equalsIgnoreCase("nodeId")) {
                           String nodeId = pullParser.nextText();
                           bean.setNodeId(nodeId);
                       }
                       else  if (name.equalsIgnoreCase("similarity")) {
                           String similarity = pullParser.nextText();
                           bean.setSimilarity(similarity);
                       }
                       else  if (name.equalsIgnoreCase("type")) {
                           String type = pullParser.nextText();
                           bean.setType(type);
                       }
                       
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = pullParser.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
    
    /**
     * Handles content that carries [AGENT] markers. Only content, moduleId, nodeId, similarity and
     * type are read, and commands is never set.
     */
    public static RobotMessage parseOtherTag(String result) {
        RobotMessage bean = null;
        try {
            String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
            String end = "</ns2:askResponse></soap:Body>";
            String thin = result.replace(open, "");
            thin = thin.replace(end, "");
            StringReader sr = new StringReader(thin);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(sr);
            int event = pullParser.getEventType();
            ArrayList<String> otherCommands = new ArrayList<String>();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        bean = new RobotMessage();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                       // No other tag branch uses content, so a response with no content element
                       // leaves content null.
                       if (name.equalsIgnoreCase("content")) {
                            String content = pullParser.nextText();
                            String repstr1="\\[link\\]\\[AGENT\\]";
                            String repstr2="\\[/AGENT\\]\\[/link\\]";
                            // "[link][AGENT]x[/AGENT][/link]" becomes "<p>x</p> ", so fully
                            // wrapped agent markers end as paragraphs, not anchors.
                            String content1=content.replaceAll(repstr1, "<p>");
                            String content2=content1.replaceAll(repstr2, "</p> ");
                            String repstr3="AGENT";
                            // Case-sensitive check for AGENT anywhere in the text, including a
                            // plain word, once the paired markers are gone. "Ask
                            // [AGENT]staff[/AGENT]" still matches, so the markers are stripped and
                            // the whole text becomes one anchor: <a href="Ask staff">Ask
                            // staff</a>.
                            if (content2.contains(repstr3)) {
                                String firstall = "\\[AGENT\\]";
                                String endall = "\\[/AGENT\\]";
                                String content3=content2.replaceAll(firstall, "");
                                String content4=content3.replaceAll(endall, "");
                                String alllink="<a href=\""+content4+"\">"+content4+"</a>";
                                bean.setContent(alllink);
                            }else {
                                // Text with no AGENT left, such as "<p>x</p> " above, is stored as
                                // it stands.
                                bean.setContent(content2);
                            }
                        }
                       else  if (name.equalsIgnoreCase("moduleId")) {
                           String moduleId = pullParser.nextText();
                           bean.setModuleId(moduleId);
                       }
                       else  if (name.equalsIgnoreCase("nodeId")) {
                           String nodeId = pullParser.nextText();
                           bean.setNodeId(nodeId);
                       }
                       else  if (name.equalsIgnoreCase("similarity")) {
                           String similarity = pullParser.nextText();
                           bean.setSimilarity(similarity);
                       }
                       else  if (name.equalsIgnoreCase("type")) {
                           String type = pullParser.nextText();
                           bean.setType(type);
                       }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = pullParser.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
    /**
     * Commands are handled as in parseLinkSubmitTag. In content, each
     * [link][AGENT]...[/AGENT][/link] pair becomes an anchor and full-width colons become ":<br>".
     */
    public static RobotMessage parseAgentTag(String result) {
        RobotMessage bean = null;
        try {
            String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
            String end = "</ns2:askResponse></soap:Body>";
            String thin = result.replace(open, "");
            thin = thin.replace(end, "");
            StringReader sr = new StringReader(thin);
            XmlPullParser pullParser = Xml.newPullParser();
            pullParser.setInput(sr);
            int event = pullParser.getEventType();
            ArrayList<String> otherCommands = new ArrayList<String>();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        bean = new RobotMessage();
                        break;
                    case XmlPullParser.START_TAG:
                        String name = pullParser.getName();
                       // args, name and state texts share one list in document order, so args x,
                       // name y, state z gives [x, y, z].
                       if (name.equalsIgnoreCase("args")) {
                            String content = pullParser.nextText();
                            otherCommands.add(content);
                            bean.setCommands(otherCommands);
                        }
                       else  if (name.equalsIgnoreCase("name")) {
                           String content = pullParser.nextText();
                           otherCommands.add(content);
                           bean.setCommands(otherCommands);
                       }
                       else  if (name.equalsIgnoreCase("state")) {
                           String content = pullParser.nextText();
                           otherCommands.add(content);
                           bean.setCommands(otherCommands);
                       }
                       else  if (name.equalsIgnoreCase("content")) {
                            String content = pullParser.nextText();
                            // Only the full-width colon is replaced; ASCII colons stay as they
                            // are.
                            content =  content.replace("：", ":<br>");
                            
                            String liststr=" submit=\"\\d+\"";
                            // Removing submit attributes first lets a marker written with one
                            // match the exact [link][AGENT] pattern below.
                            content=content.replaceAll(liststr, "");
                            String firstall="\\[link\\]\\[AGENT\\]";
                            String endall="\\[/AGENT\\]\\[/link\\]";
                            // Turns the opening pair into <p>, which the split below uses as the
                            // start of each link.
                            content=content.replaceAll(firstall, "<p>");
                            // The space after "</p>" matters. String.split drops trailing empty
                            // strings, so this space keeps a segment after every closing tag.
                            // Without it, a link at the very end of the content would leave
                            // splitstr with one element and no trailing text.
                            content=content.replaceAll(endall, "</p> ");
                            String repstr ="<p>";
                            // Any <p> already in the text also counts as a link start.
                            // "Call[link][AGENT]Desk[/AGENT][/link]" has become "Call<p>Desk</p> "
                            // and splits into "Call" and "Desk</p> ", giving "Call<a
                            // href=\"Desk\">Desk</a><br> ".
                            String[] strarray = content.split(repstr);
                            String rept="</p>";
                            String description="";
                            String intstr="";
                            for (int i = 1; i < strarray.length; i++) {
                                String str= strarray[i];
                                String[] splitstr = str.split(rept);
                                description=splitstr[0];
                                // A segment after "<p>" with no later "</p>" becomes the whole
                                // link, with no trailing text.
                                String string="";
                                if (splitstr.length>1) {
                                        string=splitstr[1];
                                }
                                // The link text is both href and label; the text after its </p>,
                                // at least the added space, follows the <br>.
                                intstr+="<a href=\"" +description + "\">" + description + "</a><br>"+string;
                            }
                            // Text before the first link is kept unchanged and placed before all
                            // generated anchors.
                            String repstr1=strarray[0];
                            content=repstr1+intstr;
                            
                            
                            
                            
                            bean.setContent(content);
                        }
                       else  if (name.equalsIgnoreCase("moduleId")) {
                           String moduleId = pullParser.nextText();
                           bean.setModuleId(moduleId);
                       }
                       else  if (name.equalsIgnoreCase("nodeId")) {
                           String nodeId = pullParser.nextText();
                           bean.setNodeId(nodeId);
                       }
                       else  if (name.equalsIgnoreCase("similarity")) {
                           String similarity = pullParser.nextText();
                           bean.setSimilarity(similarity);
                       }
                       else  if (name.equalsIgnoreCase("type")) {
                           String type = pullParser.nextText();
                           bean.setType(type);
                       }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                event = pullParser.next();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }
    
    /**
     * Same walk as parseImg, except that every name element appends "105" (SINGLE_IMAGE_TEXT_TYPE)
     * whatever its text.
     */
    public static RobotMessage parseWiki(String result) {
  	   RobotMessage bean = null;
         try {
             String open = "<soap:Body><ns2:askResponse xmlns:ns2=\"http://www.eastrobot.cn/ws/RobotService\">";
             String end = "</ns2:askResponse></soap:Body>";
             String thin = result.replace(open, "");
             thin = thin.replace(end, "");
             StringReader sr = new StringReader(thin);
             XmlPullParser pullParser = Xml.newPullParser();
             pullParser.setInput(sr);
             int event = pullParser.getEventType();
             ArrayList<String> otherCommands = new ArrayList<String>();
             while (event != XmlPullParser.END_DOCUMENT) {
                 switch (event) {
                     case XmlPullParser.START_DOCUMENT:
                         bean = new RobotMessage();
                         break;
                     case XmlPullParser.START_TAG:
                         String name = pullParser.getName();
                         // The commands element adds nothing itself; its args and name children
                         // do.
                         if (name.equalsIgnoreCase("commands")) {
                             String i=pullParser.getName();
                         }else if (name.equalsIgnoreCase("args")) {
                      	   String value=pullParser.nextText();
                      	   otherCommands.add(value);
                             bean.setCommands(otherCommands);
                         }else if (name.equalsIgnoreCase("name")) {
                      	   // The text is read, which leaves the parser on the END_TAG, but it is
                      	   // never compared, so two name elements add "105" twice.
                      	   String value=pullParser.nextText();
                             otherCommands.add(""+RobotMessage.SINGLE_IMAGE_TEXT_TYPE);
                      	   bean.setCommands(otherCommands);
                        }else if (name.equalsIgnoreCase("moduleId")) {
                            String moduleId = pullParser.nextText();
                            bean.setModuleId(moduleId);
                        }else if (name.equalsIgnoreCase("nodeId")) {
                            String nodeId = pullParser.nextText();
                            bean.setNodeId(nodeId);
                        }else if (name.equalsIgnoreCase("similarity")) {
                            String similarity = pullParser.nextText();
                            bean.setSimilarity(similarity);
                        }else if (name.equalsIgnoreCase("type")) {
                            String type = pullParser.nextText();
                            bean.setType(type);
                        }
                         
                         break;
                     case XmlPullParser.END_TAG:
                         break;
                 }
                 // Continues until END_DOCUMENT; a parse error ends the loop through the catch and
                 // returns the bean filled so far.
                 event = pullParser.next();
             }
         }
         catch (Exception e) {
             e.printStackTrace();
         }
         return bean;
     }
    
}
