package com.fennera.tsu.webservice.response_class;

/**
 * Pairs a provider string with a Response object.
 */
public class SuggestedUser {
	
	private String provider;
    private Response responseClass;
    
    /**
    *
    * @return
    *     The provider
    */
   public String getProvider() {
       return provider;
   }

   /**
    *
    * @param provider
    *     The provider
    */
   public void setProvider(String provider) {
       this.provider = provider;
   }

   /**
    *
    * @return
    *     The responseClass
    */
   public Response getResponseClass() {
       return responseClass;
   }

   /**
    *
    * @param responseClass
    *     The responseClass
    */
   public void setResponseClass(Response responseClass) {
       this.responseClass = responseClass;
   }

}
