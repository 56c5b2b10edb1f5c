/*
 * Parses a hardware-info reply of type 0xF6 into a product name, two-byte vendor and product IDs
 * and motor and sensor flags, and builds the matching query packet. The base constructor reads the
 * header, version, type and length first. This constructor then reads each field only when the
 * packet is long enough to hold it, so a short reply leaves the later fields null or 0.
 */
package com.ixbevo.controller.core.hardware;

/**
 *體感遊戲手把-硬體資訊.
 */
public class GamepadHardwareInfo extends GamepadBase
{
	/** 遊戲手把名稱 (忽略結尾的 0 值) [5 ~ 20] */
	private String productName;
	/** 廠商 ID [21, 22] */
	private byte[] vendorID;
	/** 產品 ID [23, 24] */
	private byte[] productID;
	/** 有無馬達 [25] */
	private int hasMotor;
	/** 有無感應器 [25] */
	private int hasSensor;
	
	/**
	 * 空建構子
	 */
	public GamepadHardwareInfo()
	{	
	}
	
	/**
	 * 建構子，收到有效資料後解析訊號
	 * @param data 來自於遊戲手把的有效Byte資料
	 */
	public GamepadHardwareInfo(byte[] data)
	{
		super(data);
		
		// type is already unsigned (0 to 255) from getSafeInt, so it can match 0xF6 (246)
		// directly.
		if(this.type == GamepadBase.TYPE_RET_HARDWARE_INFO)
		{
			byte[] productNameBytes = new byte[16];
			byte[] vendorIDBytes = new byte[2];
			byte[] productIDBytes = new byte[2];

			// Copying 16 bytes from index 5 reads up to index 20, so the packet must be at least
			// 21 bytes long.
			if(this.size > 20)
			{
				System.arraycopy(data, 5, productNameBytes, 0, productNameBytes.length); //Index 5 ~ 20為遊戲手把名稱
								
				int stringLen = productNameBytes.length;
				// Scans backwards for the last non-zero byte, e.g. bytes 'A','B' followed by
				// fourteen zeros give stringLen 2.
				for(int i=productNameBytes.length-1; i>=0; --i) //忽略結尾的 0 值
				{
					if(productNameBytes[i] != 0x0)
					{
						stringLen = i+1;
						break;
					}
				}
				this.productName = new String(productNameBytes, 0, stringLen); //遊戲手把名稱
			}
			
			if(this.size > 22)
			{
    			System.arraycopy(data, 21, vendorIDBytes, 0, vendorIDBytes.length); //Index 21, 22 為廠商ID
    			this.vendorID = vendorIDBytes;
			}
			if(this.size > 24)
			{
    			System.arraycopy(data, 23, productIDBytes, 0, productIDBytes.length); //Index 23, 24 為產品ID
    			this.productID = productIDBytes;
			}
			// hasMotor comes out 0 or 1, but hasSensor keeps bit 1 in place and so is 0 or 2;
			// check it for non-zero rather than for 1.
			if(this.size > 25)
			{
	            int byte0 = data[25];
	            this.hasMotor = (byte0 & 0x1);
	            this.hasSensor =  (byte0 & 0x2);
			}
		}
	}
	
	/**
	 * 取得指令
	 * @return 完整Byte組成 (Command)
	 */
	public byte[] getCommand()
	{
		// Produces the 5-byte packet 'G','B',16,5,0x06.
		byte[] command = new byte[] { GamepadBase.TYPE_GET_HARDWARE_INFO }; //命令類型
		return super.getCommand(command);
	}
	
	public int getHasMotor() 
	{
		return hasMotor;
	}
	
	public int getHasSensor() 
	{
		return hasSensor;
	}
	
	public byte[] getProductID() 
	{
		return productID;
	}
	
	public String getProductName() 
	{
		return productName;
	}
	
	public byte[] getVendorID() 
	{	
		return vendorID;
	}

	public void setHasMotor(int hasMotor) 
	{		
		this.hasMotor = hasMotor;	
	}
	
	public void setHasSensor(int hasSensor) 
	{
		this.hasSensor = hasSensor;
	}
	
	public void setProductID(byte[] productID) 
	{
		this.productID = productID;
	}
	
	public void setProductName(String productName) 
	{
		this.productName = productName;
	}
	
	public void setVendorID(byte[] vendorID) 
	{
		this.vendorID = vendorID;
	}
}
