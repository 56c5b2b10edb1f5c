/*
 * Decodes a gamepad input report of type 0x01 into key, button and analog stick values, which
 * callers read or overwrite through getters and setters. The base constructor supplies size and
 * type, and decoding runs only when both checks pass; otherwise every int stays 0 and the analog
 * arrays stay null. Bytes 5 and 6 are bit fields read through isKeyDown, bytes 7 to 14 are single
 * unsigned bytes, and bytes 15 to 22 form four two-byte analog pairs built by getAnalogValue.
 */
package com.ixbevo.controller.core.hardware;

/**
 *體感遊戲手把-輸入資訊.
 */
public class GamepadInput extends GamepadBase
{
	
	/** 解析後，方向與功能鍵 [5] */
	private int up;
	private int down;
	private int left;
	private int right;
	private int start;
	private int back;
	private int thumbL;
	private int thumbR;
	/** 解析後，功能鍵 [6] */
	private int help;
	private int keyboard;
	/** 解析後，按鍵值 [7 ~ 14] */
	private int a;
	private int b;
    private int x;
    private int y;
    private int l1;
    private int r1;
    private int l2;
    private int r2;
    /** 解析後，Analog Pressure [15 ~ 16] */
    private int[] analogLX;
    /** 解析後，Analog Pressure [17 ~ 18] */
    private int[] analogLY;
    /** 解析後，Analog Pressure [19 ~ 20] */
    private int[] analogRX;
    /** 解析後，Analog Pressure [21 ~ 22] */
    private int[] analogRY;
	
    /**
	 * 空建構子
	 */
	public GamepadInput()
	{
    }
	
	/**
	 * 建構子，收到有效資料後解析訊號
	 * @param data 來自於遊戲手把的有效Byte資料
	 */
	public GamepadInput(byte[] data)
	{
		super(data);
		
        // The highest index read is 22, so the report must be at least 23 bytes; shorter or
        // other-type packets leave all fields unset.
        if(this.size >= 23 && this.type == GamepadBase.TYPE_RET_INPUT) //類別為Input
        {   
        	// Each of the eight bits of byte 5 is one key, from bit 0 (up) to bit 7 (thumbR); e.g.
        	// 0x05 gives up 1, down 0, left 1.
        	byte byte0 = data[5]; //[5]
            this.up  =    this.isKeyDown(byte0, 0x1);
            this.down  =  this.isKeyDown(byte0, 0x2);
            this.left  =  this.isKeyDown(byte0, 0x4);
            this.right  = this.isKeyDown(byte0, 0x8);
            this.start  = this.isKeyDown(byte0, 0x10);
            this.back  =  this.isKeyDown(byte0, 0x20);
            this.thumbL  =  this.isKeyDown(byte0, 0x40);
            this.thumbR  =  this.isKeyDown(byte0, 0x80);
            byte byte1 = data[6]; //[6]
            // Only the two lowest bits of byte 6 are read; the other six bits are ignored.
            this.help  =  this.isKeyDown(byte1, 0x1);
            this.keyboard  =  this.isKeyDown(byte1, 0x2);
            // Each of these bytes is stored as a value from 0 to 255, not as a 0/1 flag.
            this.a = this.getSafeInt(data[7]); //[7]
            this.b = this.getSafeInt(data[8]); //[8]
            this.x = this.getSafeInt(data[9]); //[9]
            this.y = this.getSafeInt(data[10]); //[10]
            this.l1 = this.getSafeInt(data[11]); //[11]
            this.r1 = this.getSafeInt(data[12]); //[12]
            this.l2 = this.getSafeInt(data[13]); //[13]
            this.r2 = this.getSafeInt(data[14]); //[14]
            // Each stick axis keeps two bytes, but its getter returns only the first.
            this.analogLX = this.getAnalogValue(data, 15); //[15 ~ 16]
            this.analogLY = this.getAnalogValue(data, 17); //[17 ~ 18]
            this.analogRX = this.getAnalogValue(data, 19); //[19 ~ 20]
            this.analogRY = this.getAnalogValue(data, 21); //[21 ~ 22]
        }
	}
	
	/**
	 * 取得類比手把位置
	 * @param data 來自於遊戲手把的有效Byte資料
	 * @param index 資料傳入起始值
	 * @return 類比手把位置
	 */
	private int[] getAnalogValue(byte[] data, int index)
    {
		// Returns two unsigned bytes starting at index, or 128 for both when data is null or ends
		// before index+1; e.g. index 21 needs length 23.
		int[] result = new int[2];
		if(data == null || data.length < index+2) //確認有效資料大小
		{
			result[0] = 128;
			result[1] = 128;
		}
		else
		{
			result[0] = (((int)data[index]) & 0xFF);
			result[1] = (((int)data[index+1]) & 0xFF);
		}
		
		return result;
    }
	
	/**
	 * 判斷是否有按鍵
	 * @param byte0 欲判斷的傳入Byte值
	 * @param mask 判斷單位，預設有1, 2, 4, 8, 16, 32, 64, 128
	 * @return 按鍵訊號 (0:沒按，1:有按)
	 */
	private int isKeyDown(byte byte0, int mask)
    {
		// Masking with 0xFF first makes a negative byte such as (byte)0x80 read as 128, so mask
		// 0x80 gives 1; the result is 1 only when every bit of mask is set.
		return ((byte0 & 0xFF) & mask) == mask?1:0;
    }
	
	public int getA()
	{
		return this.a;
	}
	
	public int getAnalogLX()
	{
		// Reads element 0, so analogLX must already be set, by a parsed input report or by
		// setAnalogLX, to an array with at least one element.
		return this.analogLX[0];
	}
	
	public int getAnalogLY()
	{
		return this.analogLY[0];
	}
	
	public int getAnalogRX()
	{
		return this.analogRX[0];
	}
	
	public int getAnalogRY()
	{
		return this.analogRY[0];
	}
	
	public int getB()
	{
		return this.b;
	}
	
	public int getBack()
	{
		return this.back;
	}
	
	public int getDown()
	{
		return this.down;
	}
	
	public int getHelp()
	{
		return this.help;
	}
	
	public int getKeyboard()
	{
		return this.keyboard;
	}
	
	public int getL1()
	{
		return this.l1;
	}	

	public int getL2()
	{
		return this.l2;
	}	

	public int getLeft()
	{
		return this.left;
	}	

	public int getR1()
	{
		return this.r1;
	}
	
	public int getR2()
	{
		return this.r2;
	}
	
	public int getRight()
	{
		return this.right;
	}
	
	public int getStart()
	{
		return this.start;
	}	

	public int getThumbL()
	{
		return this.thumbL;
	}	

	public int getThumbR()
	{
		return this.thumbR;
	}
	
	public int getUp()
	{
		return this.up;
	}
	
	public int getX()
	{
		return this.x;
	}
	
	public int getY()
	{
		return this.y;
	}
	
	public void setA(int a)
	{
		this.a = a;
	}
	
	/**
	 * The array's first element is what getAnalogLX returns; the other three analog setters work
	 * the same way.
	 */
	public void setAnalogLX(int[] analogLX)
	{
		this.analogLX = analogLX;
	}
	
	public void setAnalogLY(int[] analogLY)
	{
		this.analogLY = analogLY;
	}
	
	public void setAnalogRX(int[] analogRX)
	{
		this.analogRX = analogRX;
	}
	
	public void setAnalogRY(int[] analogRY)
	{
		this.analogRY = analogRY;
	}
	
	public void setB(int b)
	{
		this.b = b;
	}
	
	public void setBack(int back)
	{
		this.back = back;
	}
	
	public void setDown(int down)
	{
		this.down = down;
	}
	
	public void setHelp(int help)
	{
		this.help = help;
	}
	
	public void setKeyboard(int keyboard)
	{
		this.keyboard = keyboard;
	}
	
	public void setL1(int l1)
	{
		this.l1 = l1;
	}
	
	public void setL2(int l2)
	{
		this.l2 = l2;
	}
	
	public void setLeft(int left)
	{
		this.left = left;
	}
	
	public void setR1(int r1)
	{
		this.r1 = r1;
	}
	
	public void setR2(int r2)
	{
		this.r2 = r2;
	}
	
	public void setRight(int right)
	{
		this.right = right;
	}
	
	public void setStart(int start)
	{
		this.start = start;
	}	

	public void setThumbL(int thumbL)
	{
		this.thumbL = thumbL;
	}	

	public void setThumbR(int thumbR)
	{
		this.thumbR = thumbR;
	}	
	
	public void setUp(int up)
	{
		this.up = up;
	}
	
	public void setX(int x)
	{
		this.x = x;
	}
	
	public void setY(int y)
	{
		this.y = y;
	}	
}
