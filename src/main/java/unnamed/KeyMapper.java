package unnamed;

import javax.microedition.lcdui.Canvas;

import tagit.TAGit;

// Class for key mapping, manufacturer by manufacturer

public final class KeyMapper
{
    // Returns true if the key code input conveys that the user
    // has pressed the left soft key on the device
    public static boolean isLeftSoftKey(int keyCode)
    {
    	// Every manufacturer accepts 7 or -7 except Motorola, which uses 22 or -22. Both signs are
    	// accepted.
    	switch (TAGit.instance.getManufacturer())
    	{
    		case TAGit.NOKIA:
    			if ((keyCode == 7) ||
    				(keyCode == -7))
    			   return true;
    			break;

    		case TAGit.MOTOROLA:
    			if ((keyCode == 22) ||
    				(keyCode == -22))
    			   return true;
    			break;

    		case TAGit.LG:
    		case TAGit.SONY:
    		case TAGit.SAMSUNG:
    			if ((keyCode == 7) ||
        			(keyCode == -7))
        			return true;
    			break;

    		default:
    			if ((keyCode == 7) ||
    				(keyCode == -7))
    				return true;
    			break;
    	}

        return false;
    }

    // Returns true if the key code input conveys that the user
    // has pressed the right soft key on the device
    public static boolean isRightSoftKey(int keyCode)
    {
    	// Same pattern as the left soft key: 6 or -6, and 21 or -21 for Motorola.
    	switch (TAGit.instance.getManufacturer())
    	{
    		case TAGit.NOKIA:
    			if ((keyCode == 6) || 
    				(keyCode == -6) )
    			   return true;
    			break;
    		
    		case TAGit.LG:
    		case TAGit.SONY:
    		case TAGit.SAMSUNG:
    			if ((keyCode == 6) || 
        				(keyCode == -6) )
        			   return true;
        			break;
        			
    		case TAGit.MOTOROLA:
    			if ((keyCode == -21) || 
    				(keyCode == 21) )
    			   return true;
    			break;

    		default:
    			if ((keyCode == 6) || 
    				(keyCode == -6) )
    			   return true;
    			break;
    	}

        return false;
    }

    // Returns true if the key code input conveys that the user
    // has pressed the menu key on the device
    public static boolean isMenuKey(int keyCode)
    {
    	// Cases fall through. Nokia accepts 8, 16 and -11; LG accepts 16, -11 and 8; Sony
    	// accepts -11 and 8; Samsung and Pantech accept 8; UTStarcom accepts only -19. All others,
    	// including Motorola and BlackBerry, accept nothing.
    	switch (TAGit.instance.getManufacturer())
    	{
    		case TAGit.NOKIA:
    			if (keyCode == 8)
    			   return true;
    			// Fall through
    		case TAGit.LG:
    			if (keyCode == 16)
    			   return true;
    			// Fall through
    		case TAGit.SONY:
    			if (keyCode == -11)
    			   return true;
    			// Fall through
    		case TAGit.SAMSUNG:
    			if (keyCode == 8)
    				return true;
    			// Fall through
    		case TAGit.PANTECH:
    			if (keyCode == 8)
 				   return true;
    			break;

    		case TAGit.MOTOROLA:
    			return false;

    		case TAGit.BLACKBERRY:
    			break;

    		case TAGit.UTSTARCOM:
    			if (keyCode == -19)
    				return true;
    			return false;

    		default:
    			return false;
    	}

    	return false;
    }

    /**
     * Return true if the user pressed a BACK key on the device.
     */
    public static boolean isBackKey(int keyCode)
    {
        // -8 for Nokia, Motorola, Sony, Samsung and Pantech, and -16 for LG and UTStarcom. Any other
        // manufacturer never has a back key.
        switch (TAGit.instance.getManufacturer())
        {
        	case TAGit.NOKIA:
        		if (keyCode == -8)
        			return true;
        		return false;
        		
        	case TAGit.MOTOROLA:
        		if (keyCode == -8)
        			return true;
        		return false;

        	case TAGit.LG:
        		if (keyCode == -16)
        			return true;
        		return false;

            case TAGit.SONY:
                 if (keyCode == -8)
                     return true;
                 return false;

            case TAGit.SAMSUNG:
                if (keyCode == -8)
                    return true;
                return false;

            case TAGit.BLACKBERRY:
                return false;

            case TAGit.PANTECH:
                 if (keyCode == -8)
                     return true;
                 return false;

            case TAGit.UTSTARCOM:
                 if (keyCode == -16)
                     return true;
                 return false;

            default:
                return false;
        }
    }
    
    // Returns true if the key code input conveys that the user
    // has pressed the select (fire) key on the device
    public static boolean isSelectKey(int keyCode)
    {
        // -5 everywhere except Motorola, which sends -20.
        switch (TAGit.instance.getManufacturer())
        {
            case TAGit.MOTOROLA:
                if (keyCode == -20)
                    return true;
                return false;

            default:
                if (keyCode == -5)
                    return true;
                return false;
        }
    }

    // Returns true if the key code input conveys that the user
    // has pressed the clear (CLR) key on the device
    public static boolean isClearKey(int keyCode)
    {
        // Unlike the other checks, this one ignores the manufacturer. -8 is also the back key for
        // Nokia, Motorola, Sony, Samsung and Pantech, so there a back press also counts as clear.
        switch (keyCode)
        {
            case -8:
                return true;

            default:
                return false;
        }
    }

    // Returns true if the key code input conveys that the user
    // has pressed the delete (backspace) key on the device
    public static boolean isDeleteKey(int keyCode)
    {
        // 8 is a soft key on UTStarcom, so it never deletes there.
        switch (TAGit.instance.getManufacturer())
        {
            case TAGit.UTSTARCOM:
                return false;

            default:
                // 8 is also a menu key code for Nokia, LG, Sony, Samsung and Pantech, so there one
                // press matches both checks.
                if (keyCode == 8)
                    return true;
                return false;
        }
    }

    /*
     * Mapping from KP keys to numbers
     */
    public static int mapNumpadKey(int keyCode)
    {
        // Unmapped codes pass through unchanged.
        switch(keyCode)
        {
            case 114:
                return Canvas.KEY_NUM2;
                
            case 101:
                return Canvas.KEY_NUM1;
                
            case 116:
                return Canvas.KEY_NUM3;
                
            case 100:
                return Canvas.KEY_NUM4;
                
            case 102:
                return Canvas.KEY_NUM5;
                
            case 103:
                return Canvas.KEY_NUM6;
                
            case 120:
                return Canvas.KEY_NUM7;
                
            case 99:
                return Canvas.KEY_NUM8;
                
            case 118:
                return Canvas.KEY_NUM9;

            case 63:
                return Canvas.KEY_NUM0;

            case 115:
                return Canvas.KEY_STAR;

            case 98:
                return Canvas.KEY_POUND;                
        }
        return keyCode;
    }
    
    /* 
     * Normalize key codes for specific handsets
     */
    public static int normalizeKeyCode(int keyCode)
    {
		 // Skipped for handsets 92 and 95 and on the emulator platform. There is a single switch
		 // pass, so each code is mapped once: -6 becomes -2 and is not then turned into -3.
		 if (((TAGit.instance.getHandsetID() != 92 ) && ( TAGit.instance.getHandsetID() !=  95))  )
		 {
			
			 // The emulator is recognized only by this exact platform string.
			 if (!"SunMicrosystems_wtk".equals(System.getProperty("microedition.platform"))) {
     			switch (keyCode)
     			{
     				// -20 is the Motorola select code in isSelectKey. It becomes -5, the select
     				// code elsewhere, and is not turned on into -4.
     				case -20:
     					keyCode = -5;
     					break;
     					
     				// Outside Motorola, isRightSoftKey matches -6. Once the code is mapped to -2
     				// it no longer matches, so soft key checks only see -6 on the raw code.
     				case -6:
     					keyCode = -2;
     					break;
     					
     				case -5:
     					keyCode = -4;
     					break;
     					
     				// There is no break here, but default only breaks, so -2 ends as -3.
     				case -2:
     					keyCode = -3;
     				default:
     					break;
     			}
			 }
		 }
		 return keyCode;
    }

    public static int mapAltKeyToDigit(int keyCode)
    { 
        // The three tables map the same input differently, so they are not interchangeable. For
        // example, 98 gives KEY_POUND in mapNumpadKey and KEY_NUM7 here.
        switch (keyCode)
        {
        	case 105:
        		return Canvas.KEY_NUM2; //i
        		
        	case 117:
        		return Canvas.KEY_NUM1; //u
        		
        	case 111:
        		return Canvas.KEY_NUM3; //o
        		
        	case 106:
        		return Canvas.KEY_NUM4; //j
        		
        	case 107:
        		return Canvas.KEY_NUM5; //k
        		
        	case 108:
        		return Canvas.KEY_NUM6; //l
        		
        	case 98:
         		return Canvas.KEY_NUM7; //b
        		
        	case 110:
        		return Canvas.KEY_NUM8; //n
        		
        	case 109:
        		return Canvas.KEY_NUM9; //m
        		
        	case 46:
        		return Canvas.KEY_NUM0; //.
        		
        	case 102:
        		return Canvas.KEY_STAR; //f
        		
        	case 121:
        		return Canvas.KEY_POUND; //y
        		
        	default:
        		return keyCode;
        }
    }

    /**
     * This is a third table with unmapped codes passed through unchanged. For example, 117 gives
     * KEY_NUM2 here but KEY_NUM1 in mapAltKeyToDigit.
     */
    public static int mapOtherKeyToDigit(int keyCode)
    { 
       switch (keyCode)
       {
       		case 117:
       			return Canvas.KEY_NUM2; //u
       		
       		case 105:
       			return Canvas.KEY_NUM3; //i
       		
       		case 121:
       			return Canvas.KEY_NUM1; //y
       		
       		case 104:
       			return Canvas.KEY_NUM4; //h
       		
       		case 106:
       			return Canvas.KEY_NUM5; //j
       		
       		case 107:
       			return Canvas.KEY_NUM6; //k
       		
       		case 110:
       			return Canvas.KEY_NUM8; //n
       		
       		case 109:
       			return Canvas.KEY_NUM9; //m
       		
       		case 98:
       			return Canvas.KEY_NUM7; //b
       		
       		case 46:
       			return Canvas.KEY_NUM0; //.
       		
       		case 100:
       			return Canvas.KEY_STAR; //d
       		
       		case 116:
        		return Canvas.KEY_POUND; //t
        		
        	default:
        		return keyCode;
       }
    }

}
