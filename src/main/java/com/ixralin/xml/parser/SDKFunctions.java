/*
 * Parses XML replies, passed in as raw bytes, into integer status codes, caller-supplied beans and
 * caller-supplied lists. Every method follows the same path: it builds a fresh DOM parser with
 * DOCTYPE declarations disallowed and parses the byte array. Most methods turn a failed parse into
 * DataConstant.BSDK_ERROR_RETDATA_EXCEPTION, while parseBindDeviceKey returns an empty string and
 * parseMQTT simply returns. Each method then walks a fixed element path and copies attributes into
 * the output objects. The methods keep no shared state, so they can be called in any order.
 * Methods that take a list append to it and never clear it, so a caller that reuses a list keeps
 * its earlier entries.
 */
package com.ixralin.xml.parser;

import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.Charset.CharTools;
import com.ixralin.Charset.StringUtils;
import com.ixralin.Encrypt.AESEncrypt;
import com.ixralin.Encrypt.MD5;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.MQTTBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Has only static methods and no fields, so no instance is needed and calls share nothing; every
 * call creates and discards its own parser objects.
 */
public class SDKFunctions
{
    /**
     * Reduces a reply to one status code by checking sources in a fixed priority: the root errCode
     * attribute, then the root result attribute, then the first body element's result attribute,
     * and finally the text of a code element inside an ERROR body. The first non-empty source
     * wins. If none matches, the result is 0. A non-numeric value in whichever source wins throws
     * NumberFormatException out of the method.
     */
    public static int parseResultCode( byte [] data )
    {
        // A new factory is built on every call, so no parser settings or builders carry over from
        // one call to the next.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            // If the parser does not recognise this feature name, the ParserConfigurationException
            // is printed and execution goes on to create the builder anyway.
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        
        Document document = null;
        try {
            // SAXException and IOException are printed and leave document null, which the check
            // below turns into the SDK's return-data error code. Input that contains a DOCTYPE
            // also fails here, because of the feature set above.
            document = db.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }
        
        Element rootElement = document.getDocumentElement();
        // For an absent attribute, getAttribute returns an empty string, not null, so the empty
        // check is what detects absence. A present errCode wins even when it is "0": errCode="0"
        // result="5" returns 0, and the result attribute is never consulted.
        String errCode = rootElement.getAttribute( "errCode" );
        if( errCode != null && !errCode.equals("") ){
            return Integer.parseInt( errCode );
        }
        
        String result = rootElement.getAttribute( "result" );
        if( result != null && !result.equals("") ){
            return Integer.parseInt( result );
        }
        
        // getElementsByTagName searches all descendants in document order, so the first body
        // element at any depth under the root is used, not only a direct child.
        NodeList bodyElements = rootElement.getElementsByTagName( "body" );
        if( bodyElements.getLength() > 0 ){
            boolean hasError = false;
            Element bdElement = (Element) bodyElements.item( 0 );
            String type = bdElement.getAttribute( "type" );
            // The comparison is case-sensitive. Only the exact value ERROR enables the code lookup
            // below.
            if( type.equals( "ERROR" ) ){
                hasError = true;
            }
            
            // The body's own result attribute outranks the code element. For example, <body
            // type="ERROR" result="3"><code>12</code></body> returns 3.
            String result2 = bdElement.getAttribute( "result" );
            if( result2  != null && !result2.equals("") ){
                return Integer.parseInt( result2 );
            }
            
            NodeList codeElements = bdElement.getElementsByTagName( "code" );
            // The code element is read only for ERROR bodies. <body
            // type="ERROR"><code>12</code></body> returns 12, while the same code element under
            // any other type is ignored. An empty code text also falls through.
            if( hasError && codeElements.getLength() > 0 ){
                Element cdElement = (Element) codeElements.item( 0 );
                String code = cdElement.getTextContent();
                if( code != null && !code.equals("") ){
                    return Integer.parseInt( code );
                }
            }
            
            // item(0) returns null when no result element exists, which the guard on the next line
            // handles before the text is read.
            NodeList resultElements = bdElement.getElementsByTagName( "result" );
            Element rtElement = (Element) resultElements.item( 0 );
            String rtcode = ( rtElement == null ) ? null : rtElement.getTextContent();
            
            // A result text of "1" and every reply that matches none of the checks above both end
            // in 0. A non-zero return can only come from errCode, a result attribute or an ERROR
            // code.
            if( "1".equals( rtcode ) ){
                return 0;
            }
            
        }
        
        return 0;
    }
    
    /**
     * Appends one SmartDevice per smartDevice element found under the first
     * result/smartDeviceList. Each appliance element under a device becomes a SmartAppliance in
     * that device's subDeviceList. A non-zero root errCode or result is returned before any device
     * is added. Every other path returns 0, including replies with no device list at all, in which
     * case deviceList is left unchanged.
     */
    public static int parseDeviceList( byte [] data, List< SmartDevice > deviceList )
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document document = null;
        try {
            document = db.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }

        
        Element rootElement = document.getDocumentElement();
        
        String errCode = rootElement.getAttribute( "errCode" );
        // Unlike parseResultCode, a zero errCode does not end parsing. errCode="0" falls through
        // to the result attribute check and then to the device list.
        if( errCode != null && !errCode.equals("") ){
            int ierr = Integer.parseInt( errCode );
            if( ierr != 0 ){
                return ierr;
            }
        }
        
        String result = rootElement.getAttribute( "result" );
        if( result != null && !result.equals("") ){
            int ierr = Integer.parseInt( result );
            if( ierr != 0 ){
                return ierr;
            }
        }
        
        // The search excludes the root element itself, so only a result element nested somewhere
        // below the root is found.
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        if( resultNode != null ){
            Element resultElement = (Element) resultNode.item( 0 );
            if( resultElement != null ){
                NodeList smartDeviceListNode = resultElement.getElementsByTagName( "smartDeviceList" );
                if( smartDeviceListNode != null ){
                    Element smartDeviceListElement = (Element) smartDeviceListNode.item( 0 );
                    if( smartDeviceListElement != null ){
                        // All smartDevice descendants of the list element are matched, in document
                        // order, which sets the order of deviceList.
                        NodeList smartDeviceNode = smartDeviceListElement.getElementsByTagName( "smartDevice" );
                        for( int i=0; i<smartDeviceNode.getLength(); i++ ){
                            Element smartDeviceElement = (Element) smartDeviceNode.item(i);
                            // A SmartDevice is created and appended for each matched node. The
                            // null check only decides whether its fields are filled in.
                            SmartDevice smtDevice = new SmartDevice();
                            
                            if( smartDeviceElement != null ){
                                smtDevice.devSerial  = smartDeviceElement.getAttribute( "sn" );
                                smtDevice.devVersion = smartDeviceElement.getAttribute( "ver" );
                                // The devType, status and belong attributes must hold decimal
                                // integers. A missing attribute yields "", which parseInt rejects
                                // with NumberFormatException, leaving any devices appended earlier
                                // in the caller's list.
                                smtDevice.devType = Integer.parseInt( smartDeviceElement.getAttribute( "devType" ) );
                                
                                smtDevice.devSubType = Integer.parseInt( smartDeviceElement.getAttribute( "devType" ) );
                                
                                smtDevice.onLine  = Integer.parseInt( smartDeviceElement.getAttribute( "status" ) );

                                smtDevice.proVersion = smartDeviceElement.getAttribute( "pv" );
                                smtDevice.sftVersion = smartDeviceElement.getAttribute( "sv" );
                                smtDevice.hdwVersion = smartDeviceElement.getAttribute( "hw" );
                                smtDevice.devBelong  = Integer.parseInt( smartDeviceElement.getAttribute("belong") );
                                // Only name is URL-decoded through CharTools as UTF-8. The serial
                                // and version attributes are stored exactly as they appear in the
                                // XML.
                                smtDevice.devName    = CharTools.Utf8URLDecode( smartDeviceElement.getAttribute( "name" ) );
                                
                                NodeList applianceListNode = smartDeviceElement.getElementsByTagName( "applianceList" );

                                if( applianceListNode != null ){
                                    Element appliaceListElement = (Element) applianceListNode.item( 0 );
                                    if( appliaceListElement != null ){
                                        // Only the first applianceList of each device is read. All
                                        // appliance descendants of that list are collected in
                                        // document order.
                                        NodeList applianceNode = appliaceListElement.getElementsByTagName( "appliance" );
                                        for( int j=0; j<applianceNode.getLength(); j++ ){
                                            Element applianceElement = (Element) applianceNode.item( j );
                                            SmartAppliance smtAppliance = new SmartAppliance();

                                            smtAppliance.devSerial   = applianceElement.getAttribute( "sn" );
                                            // typeId and apc_model must be integers, under the
                                            // same NumberFormatException rule as the device
                                            // attributes.
                                            smtAppliance.devType     = Integer.parseInt( applianceElement.getAttribute( "typeId" ) );
                                            smtAppliance.devSubType  = Integer.parseInt( applianceElement.getAttribute( "apc_model" ) );
                                            smtAppliance.devName     = CharTools.Utf8URLDecode( applianceElement.getAttribute( "name" ) );
                                            smtAppliance.devBrand   = applianceElement.getAttribute( "brand" );
                                            smtAppliance.devModel   = applianceElement.getAttribute( "model" );
                                            smtAppliance.devApcVer  = applianceElement.getAttribute( "apc_ver" );
                                            String chnStr = applianceElement.getAttribute( "chn" );
                                            // chn is converted only when non-empty, so an
                                            // appliance without chn keeps the default value
                                            // SmartAppliance gives that field.
                                            if(!StringUtils.isEmpty(chnStr)){
                                            	 smtAppliance.chn         = Integer.valueOf( chnStr );
                                            }
                                            // idx takes the list size before this appliance is
                                            // added, so it equals the appliance's position: three
                                            // appliances get idx 0, 1 and 2.
                                            smtAppliance.idx       = smtDevice.subDeviceList.size();
                                            // These copies read parent fields that were assigned
                                            // above, so the parent's attributes must be parsed
                                            // before its appliances. Each appliance inherits the
                                            // parent's version, online state, belong value and the
                                            // three version strings, and records the parent serial
                                            // as devParent.
                                            smtAppliance.devVersion = smtDevice.devVersion;
                                            smtAppliance.devParent  = smtDevice.devSerial;
                                            smtAppliance.onLine     = smtDevice.onLine;
                                            smtAppliance.devBelong  = smtDevice.devBelong;
                                            
                                            smtAppliance.sftVersion = smtDevice.sftVersion;
                                            smtAppliance.hdwVersion = smtDevice.hdwVersion;
                                            smtAppliance.proVersion = smtDevice.proVersion;

                                            smtDevice.subDeviceList.add( smtAppliance );
                                        }
                                    }
                                }
                            }
                            deviceList.add( smtDevice );
                        }
                        // Parsing stops after the first smartDeviceList, so device lists in any
                        // later result or list element are never read.
                        return 0;
                    }
                }
            }
        }
        
        // Reached when no result or smartDeviceList exists. The caller's list is untouched, and
        // the return value is the same 0 as for a successful parse.
        return  0;
    }
    
    /**
     * Fills one SmartDevice from either of two reply shapes. A reply with a body element carries a
     * device element whose attributes describe the device. A reply without a body falls back to a
     * message element carrying sn and random. In both cases, every root attribute is first copied
     * into devOthersParams. remoteAddr is recorded as the device's address only in the body case.
     * The method returns 0 after any successful parse.
     */
    public static int parseDevice( byte[] data, SmartDevice device, String remoteAddr )
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        
        Document document = null;
        try {
            document = db.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }

        Element rootElement = document.getDocumentElement();
        // Each root attribute goes into devOthersParams under its own name. An sn attribute also
        // sets devSerial, although both branches below can replace that value.
        if( rootElement.hasAttributes() ){
            NamedNodeMap attrs = rootElement.getAttributes();
            for(int i=0; i<attrs.getLength(); i++){
                Node attrNode = attrs.item(i);
                device.devOthersParams.put( attrNode.getNodeName(), attrNode.getNodeValue() );
                
                if( StringUtils.isEquals( attrNode.getNodeName(), "sn" ) ){
                    device.devSerial = attrNode.getNodeValue();
                }
            }
        }
        
        NodeList bodyNode = rootElement.getElementsByTagName( "body" );
        // The body branch is chosen whenever any body descendant exists. The message fallback runs
        // only when there is none.
        if( bodyNode.getLength() > 0 ){
            Element bodyElement = (Element) bodyNode.item( 0 );
            if( bodyElement != null ){
                NodeList deviceNode = bodyElement.getElementsByTagName( "device" );
                if( deviceNode.getLength() > 0 ){
                    Element deviceElement = (Element)deviceNode.item( 0 );
                    // Device attributes are put after the root ones, so an attribute name present
                    // on both keeps the device element's value.
                    if( deviceElement.hasAttributes() ){
                        NamedNodeMap attrs = deviceElement.getAttributes();
                        for(int i=0; i<attrs.getLength(); i++){
                            Node attrNode = attrs.item(i);
                            device.devOthersParams.put( attrNode.getNodeName(), attrNode.getNodeValue() );
                        }
                    }
                    
                    // The address is stored after all attributes are copied, so it replaces any
                    // XML attribute that happens to be named ipaddr.
                    device.devOthersParams.put( "ipaddr", remoteAddr );
                    
                    device.devIPAddress = remoteAddr;
                    // In this branch the device is always marked online (1), regardless of any
                    // attribute value.
                    device.onLine       = 1;
                    
                    // Reading name back from the map means it may come from either the root or the
                    // device element. A missing or empty name becomes "", and anything else is
                    // URL-decoded.
                    String name = (String) device.devOthersParams.get( "name" );
                    device.devName      = (StringUtils.isEmpty( name )) ? ( "" ) : ( CharTools.Utf8URLDecode( name ) );
                    // serial and port must be present in the merged map; calling toString on a
                    // missing entry throws NullPointerException. port must also parse as an int.
                    // For example, root sn="A" with device serial="B" leaves devSerial as "B",
                    // while devOthersParams keeps both sn=A and serial=B.
                    device.devSerial    = device.devOthersParams.get( "serial" ).toString();
                    device.devServicePort   = Integer.parseInt( device.devOthersParams.get( "port" ).toString() );
                    // apc_type and brand are optional. When they are absent, devType and devBrand
                    // keep whatever values they already had.
                    if( device.devOthersParams.get( "apc_type" ) != null ){
                        device.devType      = Integer.parseInt( device.devOthersParams.get( "apc_type" ).toString() );
                    }
                    if(device.devOthersParams.get( "brand" ) != null){
                    	device.devBrand = device.devOthersParams.get( "brand" ).toString();
                    }
                }
            }
        }
        else{
            // Only the first message descendant is used. When there is none, item(0) returns null
            // and only the root attributes copied above are applied.
            bodyNode = rootElement.getElementsByTagName( "message" );
            if( bodyNode != null ){
                Element smartDeviceElement = (Element) bodyNode.item( 0 );
                if( smartDeviceElement != null ){
                    // getAttribute yields "" for an absent attribute, so a message element without
                    // sn replaces any devSerial taken from the root sn with "".
                    device.devSerial    = smartDeviceElement.getAttribute( "sn" );
                    device.devRandom    = smartDeviceElement.getAttribute( "random" );
                }
            }
        }
        
        // Returns 0 even when neither a body nor a message element was found.
        return 0;
    }
    
    /**
     * Appends one ShareUserBean per shareApc element under the first result/items. It does not
     * check root errCode or result attributes, so an error reply with no items simply adds nothing
     * and still returns 0.
     */
    public static int parseMineShareList( byte[] data, List< ShareUserBean > shareUsers ){
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document document = null;
        try {
            document = db.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }
        
        Element rootElement = document.getDocumentElement();
        
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        if( resultNode != null ){
            Element resultElement = (Element) resultNode.item( 0 );
            if( resultElement != null ){
                NodeList itemsNode = resultElement.getElementsByTagName( "items" );
                if( itemsNode != null ){
                    Element itemsElement = (Element)itemsNode.item( 0 );
                    if( itemsElement != null ){
                        NodeList shareApcNode = itemsElement.getElementsByTagName( "shareApc" );
                        // Every shareApc descendant of the items element is visited in document
                        // order, which sets the order of the appended beans.
                        for( int i=0; i<shareApcNode.getLength(); ++i ){
                            Element shareApcElement = (Element) shareApcNode.item( i );
                            if( shareApcElement != null ){
                                ShareUserBean shareUser = new ShareUserBean();
                                // getAttributeNode returns null for an absent attribute, so each
                                // setter is skipped and the new bean keeps its default for that
                                // field. This differs from getAttribute, which yields "". The
                                // lookup is case-sensitive and reads the name sid.
                                Attr usrInfAttr = shareApcElement.getAttributeNode( "sid" );
                                if( usrInfAttr != null ){
                                    shareUser.setsId( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "destUser" );
                                if( usrInfAttr != null ){
                                    shareUser.setDestUser( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "shareType" );
                                if( usrInfAttr != null ){
                                    // shareType is converted only when non-empty. A non-numeric
                                    // value throws NumberFormatException, ending the loop with the
                                    // earlier beans already in the list.
                                    if( !StringUtils.isEmpty( usrInfAttr.getValue() ) ){
                                        shareUser.setShareType( Integer.valueOf( usrInfAttr.getValue() ) );
                                    }
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "startDate" );
                                if( usrInfAttr != null ){
                                    shareUser.setStartDate( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "endDate" );
                                if( usrInfAttr != null ){
                                    shareUser.setEndDate( usrInfAttr.getValue() );
                                }
                                
                                // The bean is appended only after all its fields are set. A
                                // shareApc element with no attributes still adds an all-default
                                // bean.
                                shareUsers.add( shareUser );
                            }
                        }
                        // Only the first items element is read, and the return value is 0 whether
                        // or not any shareApc elements were found.
                        return 0;
                    }
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Appends one ShareDeviceBean per shareApc element under the first result/items. Every
     * attribute is passed as a string, so no number conversion can fail here. Absent attributes
     * leave the bean's defaults in place, and no error attributes on the root are checked.
     */
    public static int parseOtherShareList( byte[] data, List< ShareDeviceBean > deviceList ){
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document document = null;
        try {
            document = db.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }
        
        Element rootElement = document.getDocumentElement();
        
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        if( resultNode != null ){
            Element resultElement = (Element) resultNode.item( 0 );
            if( resultElement != null ){
                NodeList itemsNode = resultElement.getElementsByTagName( "items" );
                if( itemsNode != null ){
                    Element itemsElement = (Element)itemsNode.item( 0 );
                    if( itemsElement != null ){
                        NodeList shareApcNode = itemsElement.getElementsByTagName( "shareApc" );
                        for( int i=0; i<shareApcNode.getLength(); ++i ){
                            Element shareApcElement = (Element) shareApcNode.item( i );
                            if( shareApcElement != null ){
                                ShareDeviceBean shareDevice = new ShareDeviceBean();
                                // The attribute name is looked up case-sensitively as sId. An
                                // attribute spelled differently is treated as absent.
                                Attr usrInfAttr = shareApcElement.getAttributeNode( "sId" );
                                if( usrInfAttr != null ){
                                    shareDevice.setsId( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "adminUser" );
                                if( usrInfAttr != null ){
                                    shareDevice.setAdminUser( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "devSN" );
                                if( usrInfAttr != null ){
                                    shareDevice.setDevSN( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "subSN" );
                                if( usrInfAttr != null ){
                                    shareDevice.setSubSN( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "devName" );
                                if( usrInfAttr != null ){
                                    shareDevice.setDevName( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "acpType" );
                                if( usrInfAttr != null ){
                                    shareDevice.setAcpType( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "apcName" );
                                if( usrInfAttr != null ){
                                    shareDevice.setApcName( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "brand" );
                                if( usrInfAttr != null ){
                                    shareDevice.setBrand( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "model" );
                                if( usrInfAttr != null ){
                                    shareDevice.setModel( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "acp_ver" );
                                if( usrInfAttr != null ){
                                    shareDevice.setAcpVer( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "pro_ver" );
                                if( usrInfAttr != null ){
                                    shareDevice.setProVer( usrInfAttr.getValue() );
                                }
                                
                                // shareType is kept as the raw string here, with no empty check or
                                // integer conversion.
                                usrInfAttr = shareApcElement.getAttributeNode( "shareType" );
                                if( usrInfAttr != null ){
                                    shareDevice.setShareType( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "startDate" );
                                if( usrInfAttr != null ){
                                    shareDevice.setStartDate( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "endDate" );
                                if( usrInfAttr != null ){
                                    shareDevice.setEndDate( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = shareApcElement.getAttributeNode( "function" );
                                if( usrInfAttr != null ){
                                    shareDevice.setFunction( usrInfAttr.getValue() );
                                }
                                
                                // Added after all fields are read, so list order follows document
                                // order of the shareApc elements.
                                deviceList.add( shareDevice );
                            }
                        }
                        // Returns 0 whether the items element held zero or many entries. The
                        // caller learns the count only from the list.
                        return 0;
                    }
                }
            }
        }
        
        return 0;
    }
    
    /**
     * Fills a single WeatherBean from the attributes of the first item under the first result
     * element. Absent attributes leave the bean's current values. It always returns 0 after a
     * successful parse, even when no result or item exists, so the caller gets back an unchanged
     * bean.
     */
    public static int parseWeather( byte[] data, WeatherBean weather ){
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document document = null;
        try {
            document = db.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }
        
        Element rootElement = document.getDocumentElement();
        
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        if( resultNode != null ){
            Element resultElement = (Element) resultNode.item( 0 );
            if( resultElement != null ){
                NodeList itemNode = resultElement.getElementsByTagName( "item" );
                if( itemNode != null ){
                    
                    // Only the first item descendant is read. Any further item elements are
                    // ignored.
                    Element itemElement = (Element)itemNode.item( 0 );
                    if( itemElement != null ){
                        Attr usrInfAttr = itemElement.getAttributeNode( "t" );
                        if( usrInfAttr != null ){
                            // t, h, d_t, n_t, is_day, pm25, pm10, co, co2, o3 and no2 are
                            // converted with Integer.valueOf. Any of these that is present but not
                            // a plain integer, such as "12.5" or "", throws NumberFormatException
                            // and leaves the bean partly filled. All other attributes are copied
                            // as strings.
                            weather.setT( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "h" );
                        if( usrInfAttr != null ){
                            weather.setH( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        // The text fields from here on are stored exactly as they appear in the
                        // XML, with no decoding.
                        usrInfAttr = itemElement.getAttributeNode( "weather" );
                        if( usrInfAttr != null ){
                            weather.setWeather( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "w_p" );
                        if( usrInfAttr != null ){
                            weather.setWp( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "w_d" );
                        if( usrInfAttr != null ){
                            weather.setWd( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "d_t" );
                        if( usrInfAttr != null ){
                            weather.setDt( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "n_t" );
                        if( usrInfAttr != null ){
                            weather.setNt( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "warn_type" );
                        if( usrInfAttr != null ){
                            weather.setWarnType( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "warn_level" );
                        if( usrInfAttr != null ){
                            weather.setWarnLevel( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "weather_d" );
                        if( usrInfAttr != null ){
                            weather.setWeatherD( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "weather_n" );
                        if( usrInfAttr != null ){
                            weather.setWeatherN( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "is_day" );
                        if( usrInfAttr != null ){
                            weather.setIsDay( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "pm25" );
                        if( usrInfAttr != null ){
                            weather.setPm25( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "pm10" );
                        if( usrInfAttr != null ){
                            weather.setPm10( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "co" );
                        if( usrInfAttr != null ){
                            weather.setCo( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "co2" );
                        if( usrInfAttr != null ){
                            weather.setCo2( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "o3" );
                        if( usrInfAttr != null ){
                            weather.setO3( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "no2" );
                        if( usrInfAttr != null ){
                            weather.setNo2( Integer.valueOf( usrInfAttr.getValue() ) );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "lunar" );
                        if( usrInfAttr != null ){
                            weather.setLunar( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "dress_lv" );
                        if( usrInfAttr != null ){
                            weather.setDressLv( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "dress_desc" );
                        if( usrInfAttr != null ){
                            weather.setDressDesc( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "sport_lv" );
                        if( usrInfAttr != null ){
                            weather.setSportLv( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "sport_desc" );
                        if( usrInfAttr != null ){
                            weather.setSportDesc( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "uv_lv" );
                        if( usrInfAttr != null ){
                            weather.setUvLv( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "uv_desc" );
                        if( usrInfAttr != null ){
                            weather.setUvDesc( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "cold_lv" );
                        if( usrInfAttr != null ){
                            weather.setColdLv( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "cold_desc" );
                        if( usrInfAttr != null ){
                            weather.setColdDesc( usrInfAttr.getValue() );
                        }
                        
                        // The attribute name is matched exactly as written here. An item spelled
                        // any other way leaves this field unchanged.
                        usrInfAttr = itemElement.getAttributeNode( "privce" );
                        if( usrInfAttr != null ){
                            weather.setPrivce( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "city" );
                        if( usrInfAttr != null ){
                            weather.setCity( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = itemElement.getAttributeNode( "district" );
                        if( usrInfAttr != null ){
                            weather.setDistrict( usrInfAttr.getValue() );
                        }
                        
                        // ts is stored as a string and not interpreted as a number or time.
                        usrInfAttr = itemElement.getAttributeNode( "ts" );
                        if( usrInfAttr != null ){
                            weather.setTs( usrInfAttr.getValue() );
                        }

                    }
                }
            }
            
        }
        // The return value carries no information about whether any field was filled.
        return 0;
    }
    
    /**
     * Parses a login reply into bean. It returns early with a non-zero root errCode or result,
     * leaving bean untouched. Otherwise it copies sessionId and accessToken from the first result
     * element and decrypts the token into sessionKey and dataKey. Finally it copies the user
     * fields from the first userInfo element. userName, password and appKey are used only to
     * derive the decryption key, so they must be the values that produced this reply.
     */
    public static int parseLoginInfo( byte[] loginInfo, String userName, String password, String appKey, UserBean bean )
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document document = null;
        try {
            document = db.parse(new ByteArrayInputStream(loginInfo));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }

        
        Element rootElement = document.getDocumentElement();
        
        String errCode = rootElement.getAttribute( "errCode" );
        if( errCode != null && !errCode.equals("") ){
            // As in parseDeviceList, only a non-zero errCode stops parsing. A value of "0"
            // continues to the result attribute.
            int ierr = Integer.parseInt( errCode );
            if( ierr != 0 ){
                return ierr;
            }
        }
        
        String result = rootElement.getAttribute( "result" );
        if( result != null && !result.equals("") ){
            int ierr = Integer.parseInt( result );
            if( ierr != 0 ){
                return ierr;
            }
        }
        
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        if( resultNode != null ){
            Element resultElement = (Element) resultNode.item( 0 );
            if( resultElement != null ){
                // The sessionId is taken from the result element itself, not from userInfo.
                Attr resultAttr = resultElement.getAttributeNode("sessionId");
                if(resultAttr != null){
                	bean.setSessionId(resultAttr.getValue());
                }
                resultAttr = resultElement.getAttributeNode("accessToken");
                if(resultAttr != null){
                	// The raw token is stored before decryption, so the bean holds it even if the
                	// steps below yield no session key.
                	String accessToken = resultAttr.getValue();
                	bean.setAccessToken(accessToken);
                	// An empty token skips decryption entirely, leaving sessionKey and dataKey
                	// unchanged on the bean.
                	if(accessToken != null && !accessToken.equals("")){
                		String md5Pwd = MD5.getMD5String(password);
                		// key for decrypting the access token: first 16 chars of MD5(user + appKey + MD5(password))
                    	String cKey = MD5.getMD5String(String.format("%s%s%s", userName, appKey, md5Pwd));
                    	// Keeps the first 16 characters of the digest string, so getMD5String must
                    	// return at least 16 characters or substring throws
                    	// StringIndexOutOfBoundsException.
                    	cKey = cKey.substring(0, 16);
                		// A null result from toByte skips decryption silently, with no error code
                		// returned.
                		byte[] acTok = AESEncrypt.toByte(accessToken);
                		if(acTok != null){
                			// The whole byte array, from offset 0 to its length, is decrypted. A
                			// null result also leaves sessionKey unset.
                			byte[] aesDat = AESEncrypt.decryptData(cKey, acTok, 0, acTok.length);
                			if(aesDat != null){
                				// new String(byte[]) decodes with the platform default charset.
                				String sessionKey = new String(aesDat);
                				bean.setSessionKey(sessionKey);
                				String dataKey = new String();
                				// dataKey keeps the characters at even indices: "a1b2c3" becomes
                				// "abc". A 32-character session key gives 16 characters, and a
                				// 5-character one gives 3 (indices 0, 2 and 4). An empty session
                				// key gives an empty dataKey.
                				for(int i = 0;i<sessionKey.length();i++){
                					if(i%2 == 0){
                						dataKey += sessionKey.charAt(i);
                					}
                				}
                				bean.setDataKey(dataKey);
                			}
                		}
                	}
                }
                // userInfo is searched only under the result element, and only its first
                // occurrence is read.
                NodeList userInfoNode = resultElement.getElementsByTagName( "userInfo" );
                if( userInfoNode != null )
                {
                    Element userInfoElement = (Element) userInfoNode.item( 0 );
                    if( userInfoElement != null )
                    {
                        // Each attribute is applied only when present, so absent ones keep the
                        // bean's earlier values.
                        Attr usrInfAttr = userInfoElement.getAttributeNode( "id" );
                        if( usrInfAttr != null )
                        {
                            bean.setId( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = userInfoElement.getAttributeNode( "name" );
                        if( usrInfAttr != null )
                        {
                            bean.setName( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = userInfoElement.getAttributeNode( "mobile" );
                        if( usrInfAttr != null )
                        {
                            bean.setMobile( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = userInfoElement.getAttributeNode( "email" );
                        if( usrInfAttr != null )
                        {
                            bean.setEmail( usrInfAttr.getValue() );
                        }
                        
                        usrInfAttr = userInfoElement.getAttributeNode( "state" );
                        if( usrInfAttr != null )
                        {
                            bean.setState( usrInfAttr.getValue() );
                        }
                    }
                }
            }
        }
        
        // Reached on success and also when no result element exists. In the latter case the bean
        // is unchanged, but the return value is the same.
        return 0;
    }
    
    /**
     * Fills bean from the first item under the first result element, provided an items element
     * also exists there. It checks no error attributes and returns 0 whether or not anything was
     * copied.
     */
    public static int parseUserInfo( byte[] data, UserBean bean ){
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document document = null;
        try {
            document = db.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }

        
        Element rootElement = document.getDocumentElement();
                
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        if( resultNode != null ){
            Element resultElement = (Element) resultNode.item( 0 );
            if( resultElement != null ){
                NodeList itemsNode = resultElement.getElementsByTagName( "items" );
                if( itemsNode != null ){
                    Element itemsElement = (Element)itemsNode.item( 0 );
                    if( itemsElement != null ){

                        
                        // The item search starts from the result element, not from items. It
                        // therefore takes the first item anywhere under result, even one outside
                        // the items element found above.
                        NodeList userInfoNode = resultElement.getElementsByTagName( "item" );
                        if( userInfoNode != null )
                        {
                            Element userInfoElement = (Element) userInfoNode.item( 0 );
                            if( userInfoElement != null )
                            {
                                Attr usrInfAttr = userInfoElement.getAttributeNode( "name" );
                                if( usrInfAttr != null )
                                {
                                    bean.setName( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "real_name" );
                                if( usrInfAttr != null )
                                {
                                    bean.setRealName( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "nickName" );
                                if( usrInfAttr != null )
                                {
                                    bean.setNickName( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "sex" );
                                if( usrInfAttr != null )
                                {
                                    // sex must be an integer string. A present but non-numeric
                                    // value throws NumberFormatException after the preceding
                                    // fields were already set.
                                    bean.setSex( Integer.valueOf( usrInfAttr.getValue() ) );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "phone" );
                                if( usrInfAttr != null )
                                {
                                    bean.setPhone( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "mobile" );
                                if( usrInfAttr != null )
                                {
                                    bean.setMobile( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "email" );
                                if( usrInfAttr != null )
                                {
                                    bean.setEmail( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "address" );
                                if( usrInfAttr != null )
                                {
                                    bean.setAddress( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "postcode" );
                                if( usrInfAttr != null )
                                {
                                    bean.setPostcode( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "images" );
                                if( usrInfAttr != null )
                                {
                                    // The images attribute is what feeds the bean's image icon
                                    // field.
                                    bean.setImageIcon( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "sessionId" );
                                if( usrInfAttr != null )
                                {
                                    // When present, this replaces any sessionId already on the
                                    // bean, such as one set earlier by parseLoginInfo.
                                    bean.setSessionId( usrInfAttr.getValue() );
                                }
                                
                                usrInfAttr = userInfoElement.getAttributeNode( "identity_number" );
                                if( usrInfAttr != null )
                                {
                                    bean.setIdentityNumber( usrInfAttr.getValue() );
                                }
                            }
                        }
                    }
                }
            }
        }

        // Returns 0 for every reply that parsed, whether or not a user item was found.
        return 0;
    }
    
    /**
     * Fills version from the first item under the first result element, provided result also
     * contains an items element. Absent attributes keep the bean's current values. It returns 0
     * for every reply that parses.
     */
    public static int parseVersonInfo( byte[] data, AppVersionBean version ){
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document document = null;
        try {
            document = db.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }
        Element rootElement = document.getDocumentElement();
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        if( resultNode != null ){
            Element resultElement = (Element) resultNode.item( 0 );
            if( resultElement != null ){
                NodeList itemsNode = resultElement.getElementsByTagName( "items" );
                if( itemsNode != null ){
                    Element itemsElement = (Element)itemsNode.item( 0 );
                    if( itemsElement != null ){
                        // As in parseUserInfo, the item is searched from the result element rather
                        // than from items, so the first item anywhere under result is used.
                        NodeList itemNode = resultElement.getElementsByTagName( "item" );
                        Element itemElement = (Element) itemNode.item( 0 );
                        if( itemElement != null )
                        {
                            Attr usrInfAttr = itemElement.getAttributeNode( "verCode" );
                            if( usrInfAttr != null )
                            {
                                // verCode and updateFlag must be integer strings, otherwise
                                // NumberFormatException is thrown. All other fields, including
                                // publishDate, are copied as strings.
                                version.setVerCode( Integer.valueOf( usrInfAttr.getValue() ) );
                            }
                            
                            usrInfAttr = itemElement.getAttributeNode( "curVer" );
                            if( usrInfAttr != null )
                            {
                                version.setCurVer( usrInfAttr.getValue() );
                            }
                            
                            usrInfAttr = itemElement.getAttributeNode( "des" );
                            if( usrInfAttr != null )
                            {
                                version.setDes( usrInfAttr.getValue() );
                            }
                            
                            usrInfAttr = itemElement.getAttributeNode( "downURL" );
                            if( usrInfAttr != null )
                            {
                                version.setDownUrl( usrInfAttr.getValue() );
                            }
                            
                            usrInfAttr = itemElement.getAttributeNode( "verName" );
                            if( usrInfAttr != null )
                            {
                                version.setVerName( usrInfAttr.getValue() );
                            }
                            
                            usrInfAttr = itemElement.getAttributeNode( "packageName" );
                            if( usrInfAttr != null )
                            {
                                version.setPackageName( usrInfAttr.getValue() );
                            }
                            
                            usrInfAttr = itemElement.getAttributeNode( "updateFlag" );
                            if( usrInfAttr != null )
                            {
                                version.setUpdateFlag( Integer.valueOf( usrInfAttr.getValue() ) );
                            }
                            
                            usrInfAttr = itemElement.getAttributeNode( "publishDate" );
                            if( usrInfAttr != null )
                            {
                                version.setPublishDate( usrInfAttr.getValue() );
                            }
                        }
                    }
                }
            }
        }
        // A reply without result, items or item still returns 0 with the bean unchanged.
        return 0;
    }
    
    /**
     * Returns the randomKey attribute of the first result element found below the root. The result
     * is "" when parsing fails, when no result element exists, or when the attribute is absent, so
     * callers cannot tell these cases apart from the return value.
     */
    public static String parseBindDeviceKey( byte[] data ){
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        
        Document document = null;
        try {
            document = db.parse( new ByteArrayInputStream( data ) );
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A string-returning method has no room for an error code, so parse failure is reported as
        // the empty string.
        if( document == null ){
            return "";
        }
        Element rootElement = document.getDocumentElement();
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        String key = "";
        if( resultNode.getLength() > 0 ){
            Element element = (Element) resultNode.item( 0 );
            // getAttribute returns "" rather than null for a missing randomKey, so this method
            // never returns null.
            key = element.getAttribute( "randomKey" );
        }
        return key;
    }
    
    /**
     * Fills bean with connection settings from the first item under the first result element. It
     * returns nothing: on parse failure or a missing element, the bean is simply left as it was.
     */
    public static void parseMQTT(byte[] data, MQTTBean bean){
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        
        Document document = null;
        try {
            document = db.parse( new ByteArrayInputStream( data ) );
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return;
        }
        
        Element rootElement = document.getDocumentElement();
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        if(resultNode != null){
        	Element element = (Element)resultNode.item( 0 );
        	if(element != null){
        		NodeList itemsNode = element.getElementsByTagName( "item" );
        		if(itemsNode != null){
        			element = (Element)itemsNode.item( 0 );
        			if(element != null){
        				// getAttribute yields "" for absent attributes, so all six setters always
        				// run, and any attribute missing from the item replaces the bean's earlier
        				// value with "". keepAlive is passed on as a string, and the pass
        				// attribute feeds setPwd.
        				bean.setToken(element.getAttribute( "token" ));
        				bean.setServerAddr(element.getAttribute( "serverAddr" ));
        				bean.setUser(element.getAttribute( "user" ));
        				bean.setPwd(element.getAttribute( "pass" ));
        				bean.setKeepAlive(element.getAttribute( "keepAlive" ));
        				bean.setStatusTopic(element.getAttribute( "statusTopic" ));
        			}
        		}
        	}
        }
    }
    
    /**
     * Turns each item under the first result/items into a HashMap of attribute name to attribute
     * value and appends it to dictList. No type conversion is done, so callers read every value
     * back as a String stored as an Object.
     */
    public static int parseCommonSend(byte[] data, List<HashMap<String,Object>> dictList){
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // reject DOCTYPE declarations so no external entities are resolved
        try {
            dbf.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder db = null;
        try {
            db = dbf.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }

        Document document = null;
        try {
            document = db.parse(new ByteArrayInputStream(data));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if( document == null ){
            return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
        }
        
        Element rootElement = document.getDocumentElement();
        
        NodeList resultNode = rootElement.getElementsByTagName( "result" );
        if( resultNode != null ){
            Element resultElement = (Element) resultNode.item( 0 );
            if( resultElement != null ){
                NodeList itemsNode = resultElement.getElementsByTagName( "items" );
                if( itemsNode != null ){
                    Element itemsElement = (Element)itemsNode.item( 0 );
                    if( itemsElement != null ){
                        // Unlike parseUserInfo and parseVersonInfo, items are searched under the
                        // items element itself.
                        NodeList itemNode = itemsElement.getElementsByTagName( "item" );
                        for( int i=0; i<itemNode.getLength(); ++i ){
                            Element itemElement = (Element) itemNode.item( i );
                            // Items with no attributes are skipped. Three item elements, one of
                            // them bare, add only two maps.
                            if( itemElement != null && itemElement.hasAttributes()){
                            	NamedNodeMap attrs = itemElement.getAttributes();
                            	// A new map is created per item, so the entries added to dictList
                            	// never share a map.
                            	HashMap<String, Object> sItem = new HashMap<String, Object>();
                            	// 使用通用方式进行取值 如果需要解析类就进行包装即可
                            	for(int j=0;j<attrs.getLength();j++){
                            		Node attrNode = attrs.item(j);
                            		// XML forbids repeated attribute names on one element, so no
                            		// put here replaces an earlier entry.
                            		sItem.put(attrNode.getNodeName(),attrNode.getNodeValue());
                            	}
                            	dictList.add(sItem);
                            }
                        }
                        // Returns 0 however many maps were added. The caller reads the outcome
                        // from dictList's new entries.
                        return 0;
                    }
                }
            }
        }
    	
    	
    	// Reached when there is no result or items element. dictList is left unchanged.
    	return 0;
    }
}
