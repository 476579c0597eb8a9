package unnamed;

import tagit.TAGit;

// Class for key mapping, manufacturer by manufacturer

public final class KeyMapper
{
    // Returns true if the key code input conveys that the user
    // has pressed the left soft key on the device
    public static boolean isLeftSoftKey(int keyCode)
    {
    	// Every manufacturer accepts 7 or -7 except 3, which uses 22 or -22. Both signs are
    	// accepted.
    	switch (TAGit.instance.getManufacturer())
    	{
    		case 2:
    			if ((keyCode == 7) ||
    				(keyCode == -7))
    			   return true;
    			break;

    		case 3:
    			if ((keyCode == 22) ||
    				(keyCode == -22))
    			   return true;
    			break;

    		case 4:
    		case 5:
    		case 6:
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
    	// Same pattern as the left soft key: 6 or -6, and 21 or -21 for manufacturer 3.
    	switch (TAGit.instance.getManufacturer())
    	{
    		case 2:
    			if ((keyCode == 6) || 
    				(keyCode == -6) )
    			   return true;
    			break;
    		
    		case 4:
    		case 5:
    		case 6:
    			if ((keyCode == 6) || 
        				(keyCode == -6) )
        			   return true;
        			break;
        			
    		case 3:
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
    	// Cases fall through. Manufacturer 2 accepts 8, 16 and -11; 4 accepts 16, -11 and 8; 5
    	// accepts -11 and 8; 6 and 8 accept 8; 9 accepts only -19. All others, including 3 and 7,
    	// accept nothing.
    	switch (TAGit.instance.getManufacturer())
    	{
    		case 2:
    			if (keyCode == 8)
    			   return true;
    			// Fall through
    		case 4:
    			if (keyCode == 16)
    			   return true;
    			// Fall through
    		case 5:
    			if (keyCode == -11)
    			   return true;
    			// Fall through
    		case 6:
    			if (keyCode == 8)
    				return true;
    			// Fall through
    		case 8:
    			if (keyCode == 8)
 				   return true;
    			break;

    		case 3:
    			return false;

    		case 7:
    			break;

    		case 9:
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
        // -8 for manufacturers 2, 3, 5, 6 and 8, and -16 for 4 and 9. Any other manufacturer never
        // has a back key.
        switch (TAGit.instance.getManufacturer())
        {
        	case 2:
        		if (keyCode == -8)
        			return true;
        		return false;
        		
        	case 3:
        		if (keyCode == -8)
        			return true;
        		return false;

        	case 4:
        		if (keyCode == -16)
        			return true;
        		return false;

            case 5:
                 if (keyCode == -8)
                     return true;
                 return false;

            case 6:
                if (keyCode == -8)
                    return true;
                return false;

            case 7:
                return false;

            case 8:
                 if (keyCode == -8)
                     return true;
                 return false;

            case 9:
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
        // -5 everywhere except manufacturer 3, which sends -20.
        switch (TAGit.instance.getManufacturer())
        {
            case 3:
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
        // 8 is a soft key on manufacturer 9, so it never deletes there.
        switch (TAGit.instance.getManufacturer())
        {
            case 9:
                return false;

            default:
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
        // Results equal Canvas.KEY_NUM0 to KEY_NUM9, KEY_STAR and KEY_POUND. Unmapped codes pass
        // through unchanged.
        switch(keyCode)
        {
            case 114:
                return 50; //'2';
                
            case 101:
                return 49; //'1';
                
            case 116:
                return 51; //'3';
                
            case 100:
                return 52; //'4';
                
            case 102:
                return 53; //'5';
                
            case 103:
                return 54; //'6';
                
            case 120:
                return 55; //'7';
                
            case 99:
                return 56; //'8';
                
            case 118:
                return 57; //'9';

            case 63:
                return 48; //'0';

            case 115:
                return 42; //'*';

            case 98:
                return 35; //'#';                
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
			
			 if (!"SunMicrosystems_wtk".equals(System.getProperty("microedition.platform"))) {
     			switch (keyCode)
     			{
     				case -20:
     					keyCode = -5;
     					break;
     					
     				case -6:
     					keyCode = -2;
     					break;
     					
     				case -5:
     					keyCode = -4;
     					break;
     					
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
        // example, 98 gives 35 in mapNumpadKey and 55 here.
        switch (keyCode)
        {
        	case 105:
        		return 50;//i
        		
        	case 117:
        		return 49; //u
        		
        	case 111:
        		return 51; //o
        		
        	case 106:
        		return 52; //j
        		
        	case 107:
        		return 53; //k
        		
        	case 108:
        		return 54; //l
        		
        	case 98:
         		return 55; //b
        		
        	case 110:
        		return 56; //n
        		
        	case 109:
        		return 57; //m
        		
        	case 46:
        		return 48; //.
        		
        	case 102:
        		return 42; //f
        		
        	case 121:
        		return 35; //y
        		
        	default:
        		return keyCode;
        }
    }

    public static int mapOtherKeyToDigit(int keyCode)
    { 
       switch (keyCode)
       {
       		case 117:
       			return 50; //u
       		
       		case 105:
       			return 51; //i
       		
       		case 121:
       			return 49; //y
       		
       		case 104:
       			return 52; //h
       		
       		case 106:
       			return 53; //j
       		
       		case 107:
       			return 54; //k
       		
       		case 110:
       			return 56; //n
       		
       		case 109:
       			return 57; //m
       		
       		case 98:
       			return 55; //b
       		
       		case 46:
       			return 48; //.
       		
       		case 100:
       			return 42; //d
       		
       		case 116:
        		return 35; //t
        		
        	default:
        		return keyCode;
       }
    }

}
